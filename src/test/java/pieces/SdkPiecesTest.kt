/*
 * Checks two standalone pieces. MediationRewardInterceptorParams.clear empties both weak
 * references. InMobiAdNetworkAdapter reports the InMobi SDK, InMobiSdk.getVersion as its version
 * and that it is installed, and ClassAvailability gives false for a class name that does not
 * exist.
 */
package pieces

import com.appharbr.sdk.engine.AdSdk
import com.inmobi.sdk.InMobiSdk
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import p.haeg.w.AdConfig
import p.haeg.w.ClassAvailability
import p.haeg.w.EventBus
import p.haeg.w.InMobiAdNetworkAdapter
import p.haeg.w.MediationRewardInterceptorParams

@RunWith(RobolectricTestRunner::class)
class SdkPiecesTest {

    @Test
    fun rewardInterceptorParamsClearDropsAdAndListener() {
        // Local strong references keep ad and listener reachable, so any null after clear comes
        // from clear and not from garbage collection.
        val ad = Any()
        val listener = Runnable {}
        val scope = CoroutineScope(Dispatchers.Default)
        val params = MediationRewardInterceptorParams(WeakReference(ad), EventBus(scope), scope, AdConfig(),
            WeakReference(listener))
        assertSame(ad, params.weakRefOfAd.get())
        assertSame(listener, params.weakRefOfRewardListener?.get())
        params.clear()
        assertNull(params.weakRefOfAd.get())
        assertNull(params.weakRefOfRewardListener?.get())
    }

    @Test
    fun inMobiAdapterReportsItsSdk() {
        val adapter = InMobiAdNetworkAdapter()
        assertEquals(AdSdk.INMOBI, adapter.adSdk)
        assertEquals(InMobiSdk.getVersion(), adapter.version)
        assertTrue(adapter.isInstalled)
        assertFalse(ClassAvailability.isClassAvailable("com.inmobi.sdk.Missing"))
    }
}
