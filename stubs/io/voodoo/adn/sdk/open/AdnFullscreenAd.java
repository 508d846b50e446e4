// Stand-in for the ad SDK's open API: an interstitial or rewarded ad. A load with
// an empty bid response fails with NO_FILL, any other loads; it can be shown once per load, and a
// show reports shown, impression, rewarded (rewarded placement only) and closed.
package io.voodoo.adn.sdk.open;

public class AdnFullscreenAd {

    private AdnFullscreenAdListener listener;
    private AdnAdRequest loaded;

    AdnFullscreenAd() {
    }

    public void setListener(AdnFullscreenAdListener listener) {
        this.listener = listener;
    }

    public void load(AdnAdRequest request) {
        loaded = null;
        if (request.isEmpty()) {
            if (listener != null) listener.onAdLoadFailed(AdnAdError.NO_FILL);
            return;
        }
        loaded = request;
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean canShow() {
        return loaded != null;
    }

    public void show() {
        AdnAdRequest request = loaded;
        loaded = null;
        AdnFullscreenAdListener listener = this.listener;
        if (listener == null) return;
        if (request == null) {
            listener.onAdShowFailed(AdnAdError.INTERNAL_ERROR);
            return;
        }
        listener.onAdShown();
        listener.onAdImpression();
        if (request.getPlacement() == AdnAdPlacement.REWARDED) listener.onAdRewarded();
        listener.onAdClosed();
    }

    public void destroy() {
        loaded = null;
    }
}
