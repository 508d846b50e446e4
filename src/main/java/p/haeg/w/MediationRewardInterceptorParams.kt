/*
 * Bundles what a reward interceptor needs: weak references to the ad and reward listener, plus the
 * bus, scope and config; clear() drops both references.
 */
package p.haeg.w

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

data class MediationRewardInterceptorParams<T : Any>(
    val weakRefOfAd: WeakReference<Any>,
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val config: AdConfig,
    val weakRefOfRewardListener: WeakReference<T>?
) {
    fun clear() {
        weakRefOfAd.clear()
        weakRefOfRewardListener?.clear()
    }
}
