/*
 * Exposes the InMobi SDK's identifier, its runtime version from InMobiSdk, and whether its main
 * class is on the classpath.
 */
package p.haeg.w

import com.appharbr.sdk.engine.AdSdk
import com.inmobi.sdk.InMobiSdk

class InMobiAdNetworkAdapter : AdNetworkAdapter() {

    override val adSdk: AdSdk = AdSdk.INMOBI

    override val version: String
        get() = InMobiSdk.getVersion()

    override val isInstalled: Boolean
        get() = ClassAvailability.isClassAvailable("com.inmobi.sdk.InMobiSdk")

}
