// Stand-in for IronSource LevelPlay's IronSourceBannerLayout (ad service, not rebuilt): the view a banner lives in.
// A real, clickable FrameLayout without ad content; a click on a loaded banner reports onAdClicked then
// onAdLeftApplication to its listener, posted on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ISBannerSize size;
    private volatile LevelPlayBannerListener listener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setClickable(true);
    }

    public LevelPlayBannerListener getLevelPlayBannerListener() {
        return listener;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && !destroyed) {
            mainHandler.post(() -> {
                LevelPlayBannerListener l = listener;
                if (l != null) {
                    AdInfo info = new AdInfo("banner " + size);
                    l.onAdClicked(info);
                    l.onAdLeftApplication(info);
                }
            });
            return true;
        }
        return handled;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * This only flags the layout, while the real destroyBanner also releases the banner's ad
     * content.
     */
    void markDestroyed() {
        destroyed = true;
        loaded = false;
    }

    ISBannerSize getSize() {
        return size;
    }
}
