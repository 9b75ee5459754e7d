/*
 * Exposes AdMob through the AdNetwork contract. Only the native and splash slots get adapters, and
 * each call builds a new one. The network counts as supported only after AppOpenAdInitializer's
 * start callback has fired.
 */
package ad.appopen

import ad.callback.AdAdapter
import ad.callback.AdNetwork
import android.app.Activity
import app.helper.Logger
import com.google.android.gms.ads.AdValue

/**
 * AdMob: app-open (splash) and native ads.
 */
object AppOpenNetwork : AdNetwork() {
    override fun getBannerAdapter(): AdAdapter? = null

    override fun getInterstitialAdapter(): AdAdapter? = null

    override fun getNativeAdapter(): AdAdapter? = NativeAdLoader()

    override fun getRewardedAdapter(): AdAdapter? = null

    override fun getSplashAdapter(): AdAdapter? = AppOpenAdProvider()

    /**
     * appId is not used; AdMob is started from the activity's application.
     */
    override fun initialize(activity: Activity, appId: String) {
        AppOpenAdInitializer.init(activity.application)
    }

    override fun isSupported(): Boolean = AppOpenAdInitializer.initialized

    override fun release() {
    }

    /** Logs the revenue an AdMob ad reported. */
    fun trackRevenue(value: AdValue) {
        Logger.log("AdMob paid event: " + value.valueMicros + " micros " + value.currencyCode)
    }
}
