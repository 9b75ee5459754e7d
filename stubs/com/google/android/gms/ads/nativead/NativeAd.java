// Stand-in for the AdMob SDK's NativeAd (ad service, not rebuilt): the assets of a native ad and the listener
// it was loaded with. Ads loaded by the stand-in carry no creative; a host or test may build one with its own.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public final class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final MediaContent mediaContent;
    private final AdListener adListener;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    /**
     * The AdMob NativeAd is abstract and apps cannot build one; this stub's public constructors
     * let callers make one directly.
     */
    public NativeAd(String headline, String body, String callToAction, Image icon, MediaContent mediaContent) {
        this(headline, body, callToAction, icon, mediaContent, null);
    }

    /** adListener gets this ad's impression and clicks once it is put in a NativeAdView. */
    public NativeAd(String headline, String body, String callToAction, Image icon, MediaContent mediaContent,
                    AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.mediaContent = mediaContent;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Kept only: the stand-in earns no revenue, so it never fires. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** Releases the ad: later impressions and clicks are ignored. */
    public void destroy() {
        destroyed = true;
        onPaidEventListener = null;
    }

    /** Posts adListener.onAdImpression() the first time the ad is shown, unless destroyed. */
    void recordImpression() {
        if (destroyed || impressionRecorded) {
            return;
        }
        impressionRecorded = true;
        post(() -> adListener.onAdImpression());
    }

    /** Posts adListener.onAdClicked(), unless destroyed. */
    void recordClick() {
        if (destroyed) {
            return;
        }
        post(() -> adListener.onAdClicked());
    }

    private void post(Runnable event) {
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!destroyed) {
                    event.run();
                }
            });
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static final class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
