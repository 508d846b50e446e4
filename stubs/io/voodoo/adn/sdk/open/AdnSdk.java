// Stand-in for the ad SDK's open API: its entry point. Initialization completes at
// once with INITIALIZED_SUCCESS; a bid token is built from the placement and the consent set before.
package io.voodoo.adn.sdk.open;

import android.app.Activity;
import android.content.Context;

public final class AdnSdk {

    private static final String VERSION = "3.3.0";

    private static Boolean hasUserConsent;
    private static boolean adsMuted;

    public static void initialize(Context context, AdnMediationType mediationType, AdnInitializationCallback callback) {
        callback.onCompletion(context != null ? AdnInitializationStatus.INITIALIZED_SUCCESS
                : AdnInitializationStatus.INITIALIZED_FAILURE);
    }

    /**
     * This stub always returns a fixed string, while the SDK reports its own linked version.
     */
    public static String getVersion() {
        return VERSION;
    }

    public static void getBidToken(AdnAdPlacement placement, AdnBidTokenCallback callback) {
        callback.onComplete("adn-" + placement.name().toLowerCase() + "-consent:" + hasUserConsent);
    }

    public static AdnFullscreenAd getInterstitialAdInstance(Activity activity) {
        return new AdnFullscreenAd();
    }

    public static AdnFullscreenAd getRewardedAdInstance(Activity activity) {
        return new AdnFullscreenAd();
    }

    public static AdnNativeAd getNativeAdInstance(Activity activity) {
        return new AdnNativeAd();
    }

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
    }

    public static Boolean getHasUserConsent() {
        return hasUserConsent;
    }

    public static void setAdsMuted(boolean muted) {
        adsMuted = muted;
    }

    public static boolean isAdsMuted() {
        return adsMuted;
    }
}
