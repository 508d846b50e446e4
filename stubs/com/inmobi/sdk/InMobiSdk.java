// Stand-in for the ad network SDK's entry class: only the version query InMobiAdNetworkAdapter makes.
package com.inmobi.sdk;

public final class InMobiSdk {

    private static final String VERSION = "10.8.0";

    /**
     * This stub always returns a fixed string, while InMobi's SDK reports the version actually
     * linked.
     */
    public static String getVersion() {
        return VERSION;
    }
}
