package ad.custom

import ads.core.AdRegistry
import android.app.Activity

/**
 * 自定义广告管理器
 */
object CustomAdManager : ad.callback.AdNetwork() {

    private var initialized = false

    override fun initialize(activity: Activity, appKey: String) {
        ClipboardUtil.refresh()
        initialized = true
        AdRegistry.preloadAds()
    }

    override fun getSplashAdapter(): ad.callback.AdAdapter? = null

    override fun getInterstitialAdapter(): ad.callback.AdAdapter? = CustomAdProvider()

    override fun getRewardedAdapter(): ad.callback.AdAdapter? = null

    override fun getNativeAdapter(): ad.callback.AdAdapter? = null

    override fun getBannerAdapter(): ad.callback.AdAdapter? = null

    override fun release() {
    }

    override fun isSupported(): Boolean = initialized
}
