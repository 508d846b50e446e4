// Stand-in for the ad SDK's open API: a native ad. A load with an empty bid
// response fails with NO_FILL, any other loads; its assets are the bid response's JSON "assets"
// object, and adInfo() is null when there is none. bind() fills the body and call-to-action views,
// makes a click on the call-to-action button report a click, and reports the impression.
package io.voodoo.adn.sdk.open;

import org.json.JSONException;
import org.json.JSONObject;

public class AdnNativeAd {

    private AdnNativeAdListener listener;
    private AdnNativeAdInfo info;

    AdnNativeAd() {
    }

    public void setListener(AdnNativeAdListener listener) {
        this.listener = listener;
    }

    public void load(AdnAdRequest request) {
        info = null;
        if (request.isEmpty()) {
            if (listener != null) listener.onAdLoadFailed(AdnAdError.NO_FILL);
            return;
        }
        try {
            JSONObject assets = new JSONObject(request.getBidResponse()).optJSONObject("assets");
            if (assets != null) info = new AdnNativeAdInfo(assets);
        } catch (JSONException e) {
            // A response that is not JSON carries no assets.
        }
        if (listener != null) listener.onAdLoaded(this);
    }

    public AdnNativeAdInfo adInfo() {
        return info;
    }

    public void bind(AdnNativeAdViewBinder binder) {
        if (info == null) return;
        if (binder.bodyTextView != null) binder.bodyTextView.setText(info.getBody());
        if (binder.callToActionButton != null) {
            binder.callToActionButton.setText(info.getCallToAction());
            binder.callToActionButton.setOnClickListener(view -> {
                if (listener != null) listener.onAdClicked();
            });
        }
        if (listener != null) listener.onAdImpression();
    }

    public void destroy() {
        info = null;
    }
}
