// Stand-in for the AdMob SDK's NativeAdView (ad service, not rebuilt): the layout that shows a native ad. Setting
// the ad counts its impression; a click on a registered asset view counts a click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View iconView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    /**
     * Shows the ad: its impression is counted (once per ad) and clicks on the asset views registered so far go
     * to the ad's listener.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        View.OnClickListener click = ad == null ? null : v -> ad.recordClick();
        for (View view : new View[] {headlineView, bodyView, iconView, mediaView, callToActionView}) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
        if (ad != null) {
            // Counted as soon as the ad is set, even off screen, unlike AdMob, which counts it
            // only once the view is visible.
            ad.recordImpression();
        }
    }
}
