package com.appharbr.sdk.engine

/**
 * The ad SDKs an [p.haeg.w.AdNetworkAdapter] reports on.
 */
enum class AdSdk {
    /**
     * An adapter reports which of these it covers through adSdk.
     */
    INMOBI
}
