// Stand-in for the ad SDK's open API: a native ad's assets, read from the JSON
// its bid response carries. It carries no media, icon or privacy view.
package io.voodoo.adn.sdk.open;

import android.graphics.drawable.Drawable;
import android.view.View;

import org.json.JSONObject;

public class AdnNativeAdInfo {

    private final JSONObject assets;

    AdnNativeAdInfo(JSONObject assets) {
        this.assets = assets;
    }

    public String getTitle() {
        return assets.optString("title");
    }

    public String getAdvertiser() {
        return assets.optString("advertiser");
    }

    public String getBody() {
        return assets.optString("body");
    }

    public String getCallToAction() {
        return assets.optString("call_to_action");
    }

    public double getContentAspectRatio() {
        return assets.optDouble("aspect_ratio", 1.0);
    }

    public View getMediaView() {
        return null;
    }

    public Drawable getIcon() {
        return null;
    }

    public View getPrivacyView() {
        return null;
    }
}
