// Stand-in for the mediation host's adapter API: a native ad as the host renders it,
// built from the network's assets.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAdFormat;

import java.util.List;

/**
 * Reads every field from the Builder. Unlike the real MaxNativeAd, this stub has no getters for
 * the ad format, media view, icon or options view, so values set through those Builder setters are
 * never read, and the Builder has no build method.
 */
public class MaxNativeAd {

    private final Builder builder;

    public MaxNativeAd(Builder builder) {
        this.builder = builder;
    }

    public String getTitle() {
        return builder.title;
    }

    public String getAdvertiser() {
        return builder.advertiser;
    }

    public String getBody() {
        return builder.body;
    }

    public String getCallToAction() {
        return builder.callToAction;
    }

    public float getMediaContentAspectRatio() {
        return builder.mediaContentAspectRatio;
    }

    /**
     * Lets the adapter register the host's views with the network; false when it could not.
     */
    public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
        return false;
    }

    public static class Builder {
        private MaxAdFormat adFormat;
        private String title;
        private String advertiser;
        private String body;
        private String callToAction;
        private float mediaContentAspectRatio;
        private View mediaView;
        private MaxNativeAdImage icon;
        private View optionsView;

        public Builder setAdFormat(MaxAdFormat adFormat) {
            this.adFormat = adFormat;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAdvertiser(String advertiser) {
            this.advertiser = advertiser;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setMediaContentAspectRatio(float mediaContentAspectRatio) {
            this.mediaContentAspectRatio = mediaContentAspectRatio;
            return this;
        }

        public Builder setMediaView(View mediaView) {
            this.mediaView = mediaView;
            return this;
        }

        public Builder setIcon(MaxNativeAdImage icon) {
            this.icon = icon;
            return this;
        }

        public Builder setOptionsView(View optionsView) {
            this.optionsView = optionsView;
            return this;
        }
    }

    public static class MaxNativeAdImage {
        private final Drawable drawable;

        public MaxNativeAdImage(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
