// Stand-in for the ad SDK's open API: the host's views a native ad is bound into.
package io.voodoo.adn.sdk.open;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class AdnNativeAdViewBinder {

    final ViewGroup container;
    final ViewGroup mediaContentViewGroup;
    final TextView bodyTextView;
    final Button callToActionButton;
    final ViewGroup optionsViewGroup;

    private AdnNativeAdViewBinder(Builder builder) {
        container = builder.container;
        mediaContentViewGroup = builder.mediaContentViewGroup;
        bodyTextView = builder.bodyTextView;
        callToActionButton = builder.callToActionButton;
        optionsViewGroup = builder.optionsViewGroup;
    }

    public static class Builder {
        private final ViewGroup container;
        private ViewGroup mediaContentViewGroup;
        private TextView bodyTextView;
        private Button callToActionButton;
        private ViewGroup optionsViewGroup;

        public Builder(ViewGroup container) {
            this.container = container;
        }

        public Builder setMediaContentViewGroup(ViewGroup mediaContentViewGroup) {
            this.mediaContentViewGroup = mediaContentViewGroup;
            return this;
        }

        public Builder setBodyTextView(TextView bodyTextView) {
            this.bodyTextView = bodyTextView;
            return this;
        }

        public Builder setCallToActionButton(Button callToActionButton) {
            this.callToActionButton = callToActionButton;
            return this;
        }

        public Builder setOptionsViewGroup(ViewGroup optionsViewGroup) {
            this.optionsViewGroup = optionsViewGroup;
            return this;
        }

        public AdnNativeAdViewBinder build() {
            return new AdnNativeAdViewBinder(this);
        }
    }
}
