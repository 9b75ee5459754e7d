package ad.levelplay

import ad.callback.AdAdapter
import ad.callback.AdNetwork
import ads.core.AdRegistry
import android.app.Activity
import com.ironsource.mediationsdk.IronSource

/**
 * IronSource LevelPlay: banner and interstitial ads.
 */
object AdNetworkProvider : AdNetwork() {
    /**
     * Set only by the init-complete listener. Until then isSupported is false and preloadAds skips
     * this network.
     */
    private var initialized = false

    override fun getBannerAdapter(): AdAdapter? = BannerAdProvider()

    override fun getInterstitialAdapter(): AdAdapter? = InterstitialAdProvider()

    override fun getNativeAdapter(): AdAdapter? = null

    override fun getRewardedAdapter(): AdAdapter? = null

    override fun getSplashAdapter(): AdAdapter? = null

    /** Starts IronSource with the app key; once it is up the registry preloads its types. */
    override fun initialize(activity: Activity, appId: String) {
        // appId is passed to IronSource as the app key.
        IronSource.init(activity, appId) {
            initialized = true
            AdRegistry.preloadAds()
        }
    }

    override fun isSupported(): Boolean = initialized

    override fun release() {
    }
}
