// Stand-in for the ad SDK's open API: a native ad's callbacks.
package io.voodoo.adn.sdk.open;

public interface AdnNativeAdListener {
    void onAdLoaded(AdnNativeAd ad);

    void onAdLoadFailed(AdnAdError error);

    void onAdShowFailed(AdnAdError error);

    void onAdClicked();

    void onAdImpression();

    void onAdExpired();
}
