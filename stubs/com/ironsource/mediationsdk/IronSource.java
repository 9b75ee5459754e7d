// Stand-in for IronSource LevelPlay's IronSource entry point (ad service, not rebuilt): init, interstitial and
// banner calls. No ad network is contacted and no ad UI is shown: once init has started the SDK, loads succeed,
// an interstitial "show" opens and closes at once. Every answer goes to the caller's listener, posted on the
// main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

public final class IronSource {
    private static final String TAG = "IronSource";
    private static final int ERROR_NOT_STARTED = 1000;
    private static final int ERROR_NO_AD_READY = 1001;
    private static final int ERROR_BANNER_DESTROYED = 1002;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile boolean started;
    private static volatile boolean interstitialReady;
    private static volatile boolean resumed;
    private static volatile LevelPlayInterstitialListener interstitialListener;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, InitializationListener listener) {
        if (appKey == null || TextUtils.isEmpty(appKey.trim())) {
            Log.w(TAG, "init: no app key given, IronSource not started");
            return;
        }
        started = true;
        Log.i(TAG, "init: started with app key " + appKey.trim());
        if (listener != null) {
            MAIN.post(listener::onInitializationComplete);
        }
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Once started, a load succeeds at once and no ad network is contacted, unlike LevelPlay,
     * which fetches an ad and may report no fill.
     */
    public static void loadInterstitial() {
        if (started) {
            interstitialReady = true;
            postInterstitial(l -> l.onAdReady(new AdInfo("interstitial")));
        } else {
            Log.w(TAG, "loadInterstitial: IronSource not started");
            postInterstitial(l -> l.onAdLoadFailed(new IronSourceError(ERROR_NOT_STARTED, "IronSource not started")));
        }
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Opening, success and closing all go out in one posted step with no ad UI, unlike LevelPlay,
     * which keeps a full-screen ad up until the user closes it.
     */
    public static void showInterstitial() {
        if (interstitialReady) {
            interstitialReady = false;
            AdInfo info = new AdInfo("interstitial");
            // No ad UI in the stand-in: the ad closes right after it was shown.
            postInterstitial(l -> {
                l.onAdOpened(info);
                l.onAdShowSucceeded(info);
                l.onAdClosed(info);
            });
        } else {
            Log.w(TAG, "showInterstitial: no interstitial ready");
            postInterstitial(l -> l.onAdShowFailed(
                new IronSourceError(ERROR_NO_AD_READY, "No interstitial ready to show"), new AdInfo("interstitial")));
        }
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        if (activity == null) {
            Log.w(TAG, "createBanner: no activity");
            return null;
        }
        return new IronSourceBannerLayout(activity, size != null ? size : ISBannerSize.BANNER);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        if (banner == null) {
            Log.w(TAG, "loadBanner: no banner layout");
            return;
        }
        final IronSourceError error;
        if (!started) {
            error = new IronSourceError(ERROR_NOT_STARTED, "IronSource not started");
        } else if (banner.isDestroyed()) {
            error = new IronSourceError(ERROR_BANNER_DESTROYED, "Banner layout was destroyed");
        } else {
            error = null;
        }
        MAIN.post(() -> {
            LevelPlayBannerListener l = banner.getLevelPlayBannerListener();
            if (error != null) {
                Log.w(TAG, "loadBanner: " + error.getErrorMessage());
                if (l != null) l.onAdLoadFailed(error);
            } else {
                banner.setLoaded(true);
                if (l != null) l.onAdLoaded(new AdInfo("banner " + banner.getSize()));
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.markDestroyed();
        }
    }

    /**
     * Only sets a flag that nothing in this stub reads, while the real SDK uses these lifecycle
     * calls.
     */
    public static void onResume(Activity activity) {
        resumed = true;
        Log.d(TAG, "onResume " + (activity != null ? activity.getClass().getName() : null));
    }

    public static void onPause(Activity activity) {
        resumed = false;
        Log.d(TAG, "onPause " + (activity != null ? activity.getClass().getName() : null));
    }

    private interface InterstitialEvent {
        void deliver(LevelPlayInterstitialListener listener);
    }

    private static void postInterstitial(InterstitialEvent event) {
        MAIN.post(() -> {
            LevelPlayInterstitialListener l = interstitialListener;
            if (l != null) {
                event.deliver(l);
            } else {
                Log.w(TAG, "no interstitial listener set");
            }
        });
    }
}
