package ad.levelplay

import ad.callback.AdCallback
import ads.core.AdSdkManager
import ads.core.AdCardManager
import ads.core.AdDispatcher
import android.app.Activity
import android.view.Gravity
import android.view.WindowManager
import androidx.core.view.children
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import strings.StringDecoder

/**
 * LevelPlay (IronSource) Banner 广告适配器
 * 自管 IronSourceBannerLayout + addView/removeView
 */
class BannerAdProvider : ad.callback.AdAdapter() {

    private var bannerLayout: IronSourceBannerLayout? = null
    private var loaded: Boolean = false

    override fun isReady(): Boolean {
        val ready = bannerLayout != null && loaded
        if (ready) state = ad.callback.AdState.LOADED
        return ready
    }

    override fun load(adUnitId: String?, callback: ad.callback.AdCallback?) {
        this.adUnitId = adUnitId
        this.callback = callback

        if (isReady()) {
            app.helper.Logger.log(StringDecoder.decode("", ""))
            return
        }

        val current = state
        if (current == ad.callback.AdState.LOADING) {
            app.helper.Logger.log(StringDecoder.decode("", ""))
            return
        }

        postStartTimer()
        state = ad.callback.AdState.LOADING
        loadStartTime = System.currentTimeMillis()

        val activity: Activity? = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            val banner = IronSource.createBanner(activity, com.ironsource.mediationsdk.ISBannerSize.BANNER)
            if (banner != null) {
                bannerLayout?.let { old ->
                    (old.parent as? android.view.ViewGroup)?.removeView(old)
                    IronSource.destroyBanner(old)
                }
                bannerLayout = banner
                bannerLayout?.levelPlayBannerListener = object : LevelPlayBannerListener {
                    override fun onAdClicked(adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
                        callback?.onAdClicked(StringDecoder.decode("", ""))
                    }

                    override fun onAdLeftApplication(adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
                        loaded = false
                        state = ad.callback.AdState.IDLE
                        callback?.onAdVisibilityChanged(false, StringDecoder.decode("", ""))
                    }

                    override fun onAdLoadFailed(error: com.ironsource.mediationsdk.logger.IronSourceError?) {
                        loaded = false
                        cancelTimer()
                        state = ad.callback.AdState.IDLE
                        removeBanner()
                        if (callback != null) callback.onAdShowFailed(error?.errorCode, error?.errorMessage)
                        loadStartTime = System.currentTimeMillis()
                    }

                    override fun onAdLoaded(adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
                        loaded = true
                        cancelTimer()
                        state = ad.callback.AdState.LOADED
                        callback?.onAdProgress(this@BannerAdProvider, elapsedSeconds(System.currentTimeMillis() - loadStartTime))
                        loadStartTime = System.currentTimeMillis()
                        show(StringDecoder.decode("", ""))
                    }

                    override fun onAdScreenPresented(adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
                        callback?.onAdStarted(StringDecoder.decode("", ""))
                    }

                    override fun onAdScreenDismissed(adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
                    }
                }
                app.helper.MainThreadRunner.post { IronSource.loadBanner(bannerLayout) }
                callback?.onAdLoaded()
                return
            }
            callback?.onAdShowFailed(null, StringDecoder.decode("", ""))
        }
        state = ad.callback.AdState.IDLE
    }

    // 移除并销毁当前正在显示的 Banner
    override fun removeBanner() {
        val activity: Activity? = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            val content = activity.findViewById<android.view.ViewGroup?>(android.R.id.content)
            if (content != null) {
                content.post {
                    for (v in content.children) {
                        if (v is IronSourceBannerLayout && v.isShown) {
                            content.removeView(v)
                            IronSource.destroyBanner(v)
                            loaded = false
                            state = ad.callback.AdState.IDLE
                            bannerLayout = null
                            callback?.onAdVisibilityChanged(false, StringDecoder.decode("", ""))
                        }
                    }
                }
            }
        }
    }

    // 以当前广告位和回调重新加载
    override fun destroy() {
        load(adUnitId, callback)
    }

    override fun show(adKey: String) {
        if (!AdDispatcher.isActive || AdCardManager.isCardShowing()) {
            return
        }
        val activity: Activity? = AdSdkManager.currentActivityRef.get()
        if (activity != null && isReady()) {
            val lp = bannerLayout
            if (lp != null && !lp.isShown()) {
                val content = activity.findViewById<android.view.ViewGroup?>(android.R.id.content)
                if (content != null) {
                    content.post {
                        val height = WindowManager.LayoutParams.WRAP_CONTENT
                        val params = android.widget.FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height)
                        val grav = if (AdDispatcher.getBannerPosition() == 0) Gravity.BOTTOM else Gravity.TOP
                        params.gravity = grav
                        bannerLayout?.layoutParams = params
                        bannerLayout?.setBackgroundColor(android.graphics.Color.WHITE)
                        if (bannerLayout?.parent == null) {
                            bannerLayout?.let {
                                content.addView(it)
                                callback?.onAdStarted()
                            }
                        }
                    }
                }
            }
        }
    }
}
