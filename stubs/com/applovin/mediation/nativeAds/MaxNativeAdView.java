// Stand-in for the mediation host's adapter API: the host's native ad view, holding the
// views an adapter binds the network's ad into.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the real view, built from a binder or template, this one takes only a Context and has no
 * title, advertiser or icon view.
 */
public class MaxNativeAdView extends LinearLayout {

    private final FrameLayout mediaContentViewGroup;
    private final TextView bodyTextView;
    private final Button callToActionButton;
    private final FrameLayout optionsContentViewGroup;

    public MaxNativeAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addView(optionsContentViewGroup = new FrameLayout(context));
        addView(mediaContentViewGroup = new FrameLayout(context));
        addView(bodyTextView = new TextView(context));
        addView(callToActionButton = new Button(context));
    }

    public FrameLayout getMediaContentViewGroup() {
        return mediaContentViewGroup;
    }

    public TextView getBodyTextView() {
        return bodyTextView;
    }

    public Button getCallToActionButton() {
        return callToActionButton;
    }

    public FrameLayout getOptionsContentViewGroup() {
        return optionsContentViewGroup;
    }
}
