package ad.appopen

import ad.callback.AdAdapter
import ad.callback.AdCallback
import ads.core.AdSdkManager
import android.text.TextUtils
import app.helper.AnalyticsTracker
import app.helper.EventType
import strings.StringDecoder
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AppOpenAdProvider : AdAdapter() {
    var ad: AppOpenAd? = null
    private var loadTime: Long = 0L

    override fun show(tag: String) {
        val adActivityRef = AdSdkManager.currentActivityRef
        val currentActivity = adActivityRef.get()
        if (currentActivity != null && this.isReady()) {
            val adInstance = this.ad
            adInstance?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    this@AppOpenAdProvider.callback?.onAdClicked(tag)
                }

                override fun onAdDismissedFullScreenContent() {
                    this@AppOpenAdProvider.ad = null
                    this@AppOpenAdProvider.callback?.onAdVisibilityChanged(true, tag)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    this@AppOpenAdProvider.ad = null
                    this@AppOpenAdProvider.callback?.onAdShowFailed(
                        adError.code,
                        adError.message,
                        tag
                    )
                }

                override fun onAdImpression() {
                    this@AppOpenAdProvider.callback?.onAdStarted(tag)
                }

                override fun onAdShowedFullScreenContent() {
                }
            })
            adInstance?.show(currentActivity)
        }
    }

    // A loaded app-open ad is only used within four hours of loading.
    override fun isReady(): Boolean {
        if (this.ad != null) {
            return Date().time - this.loadTime < 4 * 3600000L
        }
        return false
    }

    override fun load(adUnitId: String?, callback: AdCallback?) {
        if (TextUtils.isEmpty(adUnitId)) {
            callback?.onAdFailed()
            val eventName = StringDecoder.decode(
                "",
                ""
            )
            AnalyticsTracker.trackEvent(
                EventType.AD_ATTEMPT,
                errorCode = 999999,
                reason = eventName
            )
            return
        }
        this.loadStartTime = System.currentTimeMillis()
        this.adUnitId = adUnitId
        this.callback = callback
        val adRequest = AdRequest.Builder().build()
        val applicationContext = AdSdkManager.application
        val callbackListener = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                this@AppOpenAdProvider.ad = appOpenAd

                val adInstance = this@AppOpenAdProvider.ad
                adInstance?.setOnPaidEventListener(OnPaidEventListener { adValue: AdValue ->
                    onPaidEvent(this@AppOpenAdProvider, adValue)
                })

                this@AppOpenAdProvider.loadTime = Date().time
                callback?.let {
                    val currentTime = System.currentTimeMillis()
                    val startTime = this@AppOpenAdProvider.loadStartTime
                    val elapsed = currentTime - startTime
                    val secondsElapsed = AdAdapter.elapsedSeconds(elapsed)
                    it.onAdProgress(this@AppOpenAdProvider, secondsElapsed)
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                callback?.let {
                    val errorCode = loadAdError.code
                    val errorMessage = loadAdError.message
                    val currentTime = System.currentTimeMillis()
                    val startTime = this@AppOpenAdProvider.loadStartTime
                    val elapsed = currentTime - startTime
                    val secondsElapsed = AdAdapter.elapsedSeconds(elapsed)
                    it.onAdFailed(errorCode, errorMessage, secondsElapsed)
                }
            }

            private fun onPaidEvent(
                provider: AppOpenAdProvider,
                value: AdValue
            ) {
                val eventName = StringDecoder.decode(
                    "",
                    ""
                )
                AnalyticsTracker.trackAmountWithAlt(
                    (value.valueMicros.toDouble() / 1000000) * 1000,
                    4,
                    eventName,
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                AppOpenNetwork.trackRevenue(value)
                val adInfo = provider.ad?.responseInfo
                val adNetworkInfo = adInfo?.loadedAdapterResponseInfo
                val adjustRevenue =
                    AdjustAdRevenue(StringDecoder.decode("", ""))
                adjustRevenue.setRevenue(value.valueMicros.toDouble() / 1000000, value.currencyCode)

                val networkName = adNetworkInfo?.adSourceName ?: StringDecoder.decode(
                    "",
                    ""
                )
                adjustRevenue.setAdRevenueNetwork(networkName)
                Adjust.trackAdRevenue(adjustRevenue)
            }
        }
        AppOpenAd.load(applicationContext, adUnitId, adRequest, callbackListener)
        callback?.onAdLoaded()
    }

    override fun destroy() {
    }
}
