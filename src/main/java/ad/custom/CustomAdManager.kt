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
        AdRegistry.showEligibleAds()
    }

    override fun createSplashAdapter(): ad.callback.AdAdapter? = null

    override fun createInterstitialAdapter(): ad.callback.AdAdapter? = CustomAdProvider()

    override fun createRewardedAdapter(): ad.callback.AdAdapter? = null

    override fun createNativeAdapter(): ad.callback.AdAdapter? = null

    override fun createBannerAdapter(): ad.callback.AdAdapter? = null

    override fun release() {
    }

    override fun isSupported(): Boolean = initialized
}
