package ad.appopen

import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.example.ad_lib.ad.NativeAdHostActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener
import com.google.android.gms.ads.nativead.NativeAdOptions
import ad.callback.AdCallback
import ad.callback.AdAdapter
import ad.callback.AdState
import ad.callback.AdAdapter.Companion.elapsedSeconds
import ads.core.AdCardManager
import ads.core.AdSdkManager
import ads.core.AdTypeCodes
import ads.core.AdDispatcher
import app.helper.AnalyticsTracker
import app.helper.Logger
import app.helper.MainThreadRunner
import app.helper.PrefsStore
import config.RemoteConfig
import strings.StringDecoder

class NativeAdLoader : AdAdapter() {
    @JvmField
    var nativeAd: NativeAd? = null
    @JvmField
    var directShow = false
    @JvmField
    var placement: String = StringDecoder.decode("", "")

    override fun show(placementId: String) {
        placement = placementId
        val activity = AdSdkManager.currentActivityRef.get()
        if (activity != null && isReady()) {
            if (StringDecoder.decode("", "") == placementId) {
                directShow = true
                AdCardManager.showNativeAd(activity, this)
            } else {
                directShow = false
                NativeAdHostActivity.Companion.launch(activity, this, placementId)
            }
        } else {
            val callback = callback
            if (callback != null) {
                callback.onAdShowFailed(
                    999999,
                    StringDecoder.decode("", "")
                )
            }
        }
    }

    override fun destroy() {
        load(adUnitId, callback)
    }

    override fun isReady(): Boolean {
        val z = nativeAd != null && !directShow
        if (z) state = AdState.LOADED
        return z
    }

    fun getNativeAd(): NativeAd? {
        return nativeAd
    }

    fun clearNativeAd() {
        nativeAd = null
    }

    fun releaseAd() {
        val ad = nativeAd
        if (ad != null) ad.destroy()
        directShow = false
        nativeAd = null
    }

    override fun load(unitId: String?, adCallback: AdCallback?) {
        adUnitId = unitId
        callback = adCallback
        if (directShow) {
            Logger.log(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }
        if (isReady()) {
            Logger.log(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }
        if (state === AdState.LOADING) {
            Logger.log(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }
        postStartTimer()
        val nativeIds = RemoteConfig.getNativeIds()
        if (nativeIds == null || nativeIds.isEmpty()) {
            Logger.log(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }
        // Rotate through the configured native ad unit ids on each request
        val prefsStore = PrefsStore.getInstance()
        val adReqIndex =
            prefsStore.getInt(StringDecoder.decode("", ""))
        val selectedIndex = adReqIndex % nativeIds.size
        PrefsStore.getInstance().putInt(
            adReqIndex + 1,
            StringDecoder.decode("", "")
        )
        adUnitId = nativeIds[selectedIndex].nativeId
        if (TextUtils.isEmpty(adUnitId)) {
            Logger.log(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }
        val activity = AdSdkManager.currentActivityRef.get()
        loadStartTime = System.currentTimeMillis()
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) return
        if (adUnitId.isNullOrEmpty()) return
        val adId = adUnitId?.trim()!!
        val builder = AdLoader.Builder(activity, adId)
        val onNativeAdLoadedListener =
            OnNativeAdLoadedListener { ad ->
                val adSource = ad.getResponseInfo()?.getLoadedAdapterResponseInfo()?.getAdSourceName()
                Logger.log(
                    StringDecoder.decode(
                        "",
                        ""
                    ) + adSource
                )
                val oldAd = nativeAd
                if (oldAd != null) oldAd.destroy()
                nativeAd = ad
                state = AdState.LOADED
                nativeAd?.setOnPaidEventListener { value ->
                    val src = adSource ?: StringDecoder.decode("", "")
                    AnalyticsTracker.trackAmountWithAlt(
                        value.getValueMicros() / 1.0E6 * 1000,
                        5,
                        src,
                        StringDecoder.decode("", "")
                    )
                    AppOpenNetwork.trackRevenue(value)
                    val ad = nativeAd
                    val info = if (ad == null) null else ad.getResponseInfo()
                    val responseInfo = if (info == null) null else info.getLoadedAdapterResponseInfo()
                    val revenue = AdjustAdRevenue(StringDecoder.decode("", ""))
                    revenue.setRevenue(value.getValueMicros() / 1.0E6, value.getCurrencyCode())
                    val net = responseInfo?.getAdSourceName()
                        ?: StringDecoder.decode("", "")
                    revenue.setAdRevenueNetwork(net)
                    Adjust.trackAdRevenue(revenue)
                }
            }
        builder.forNativeAd(onNativeAdLoadedListener)
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        val options = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .setAdChoicesPlacement(4).build()
        builder.withNativeAdOptions(options)
        val adLoader = builder.withAdListener(object : AdListener() {

            override fun onAdLoaded() {
                super.onAdLoaded()
                state = AdState.LOADED
                val adCallback = adCallback
                if (adCallback != null) adCallback.onAdProgress(
                    this@NativeAdLoader,
                    elapsedSeconds(
                        System.currentTimeMillis() - loadStartTime
                    )
                )
            }

            override fun onAdClicked() {
                super.onAdClicked()
                val adCallback = adCallback
                if (adCallback != null) adCallback.onAdClicked(placement)
                if (StringDecoder.decode(
                        "",
                        ""
                    ) == placement
                ) {
                    val typeId = AdTypeCodes.toAdTypeId(placement)
                    AnalyticsTracker.trackIntValue(typeId)
                    MainThreadRunner.handler.postDelayed(Runnable {
                        checkCardConfig()
                    }, 2000L)
                }
            }

            override fun onAdImpression() {
                super.onAdImpression()
                val adCallback = adCallback
                if (adCallback != null) adCallback.onAdStarted(placement)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                clearNativeAd()
                state = AdState.FAILED
                val adCallback = adCallback
                if (adCallback != null) {
                    adCallback.onAdFailed(
                        loadAdError.getCode(),
                        loadAdError.getMessage(),
                        elapsedSeconds(
                            System.currentTimeMillis() - loadStartTime
                        )
                    )
                }
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                clearNativeAd()
            }

            override fun onAdSwipeGestureClicked() {
                super.onAdSwipeGestureClicked()
                Logger.log(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
            }

            // Dismisses the card when the remote config flag at index 4 is set
            private fun checkCardConfig() {
                val cardConfig = RemoteConfig.getCardConfig()
                if (cardConfig != null && cardConfig.size >= 5) {
                    if (cardConfig[4] != 1) return
                    AdCardManager.dismissCard()
                    if (AdDispatcher.isActive && AdDispatcher.pendingRefresh) {
                        AdDispatcher.showBanner(AdDispatcher.getBannerPosition())
                    }
                } else {
                    return
                }
            }
        }).build()
        adLoader.loadAd(AdRequest.Builder().build())
        val adCallback = adCallback
        if (adCallback != null) adCallback.onAdLoaded()
    }
}
