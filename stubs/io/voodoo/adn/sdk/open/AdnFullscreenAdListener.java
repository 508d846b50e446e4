// Stand-in for the ad SDK's open API: a fullscreen ad's callbacks.
package io.voodoo.adn.sdk.open;

public interface AdnFullscreenAdListener {
    void onAdLoaded(AdnFullscreenAd ad);

    void onAdLoadFailed(AdnAdError error);

    void onAdShown();

    void onAdShowFailed(AdnAdError error);

    void onAdClicked();

    void onAdImpression();

    void onAdClosed();

    void onAdRewarded();

    void onAdExpired();
}
