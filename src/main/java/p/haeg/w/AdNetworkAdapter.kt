package p.haeg.w

import com.appharbr.sdk.engine.AdSdk

/**
 * Reports on one ad network's SDK.
 */
abstract class AdNetworkAdapter {

    /**
     * The SDK whose version and install state this adapter reports.
     */
    abstract val adSdk: AdSdk

    abstract val version: String

    abstract val isInstalled: Boolean
}
