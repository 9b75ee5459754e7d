package com.example.ad_lib.ad

import ad.appopen.AppOpenAdInitializer
import ad.appopen.AppOpenAdProvider
import ad.callback.AdAdapter
import ad.callback.AdCallback
import ads.core.AdRegistry
import ads.core.AdSdkManager
import ads.core.AdTypeCodes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.helper.AnalyticsTracker
import app.helper.EventType
import app.helper.Logger
import app.helper.PrefsStore
import android.text.TextUtils
import com.adjust.sdk.Adjust
import config.RemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import strings.StringDecoder

object SplashManager : LifecycleObserver {
    private var splashLoader: AppOpenAdProvider? = null
    private var loading = false
    var splashShowing = false
    var fullScreenShowing = false  // 是否有其他全屏广告正在显示（插屏/激励等）
    var fromType: String = "SPLASH"
        private set

    // 保存策略等待期间的状态
    var waitingAdjust = false   // 等待Adjust参数
        private set
    private var waitingStrategy = false // 等待线上策略
    private var waitStartTime: Long = 0L

    /**
     * 清空 splashLoader
     */
    fun clearSplashLoader() {
        splashLoader = null
    }

    /**
     * 获取 splash 是否准备好
     */
    fun isSplashReady(): Boolean {
        return splashLoader?.isReady() == true
    }

    /**
     * 清除Adjust等待标记
     */
    fun clearWaitingAdjust() {
        waitingAdjust = false
    }

    fun initAndObserve() {
        AppOpenAdInitializer.init(AdSdkManager.application)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        AnalyticsTracker.trackEvent(EventType.APP_FOREGROUND)

        // 延迟300ms后累计触发次数，再尝试展示开屏
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
            delay(300)
            val triggerTimes = PrefsStore.getInstance().getInt(StringDecoder.decode("", "")) + 1
            Logger.log(StringDecoder.decode("", "") + triggerTimes)
            PrefsStore.getInstance().putInt(triggerTimes,StringDecoder.decode("", ""))
            trySplashShow()
        }
    }


    fun loadSplash(isFromRetry: Boolean = false){
        loading = isFromRetry
        if (AdSdkManager.isStoredFlagSet()) {
            Logger.log("【开屏广告】展示失败：remove ad true")
            AnalyticsTracker.trackEvent(EventType.AD_ATTEMPT, reason = "remove ad true", errorCode = 999999)
            return
        }
        if (splashLoader?.isReady() == true) {
            Logger.log("【开屏广告】已缓存，无需加载")
            AnalyticsTracker.trackEvent(EventType.AD_ATTEMPT, reason = "ad is ready load", errorCode = 999999)
            return
        }
        val splashIds = RemoteConfig.getSplashIds()
        if (splashIds == null || splashIds.isEmpty()) {
            Logger.log("【开屏广告】加载失败，广告id为空！")
            AnalyticsTracker.trackEvent(EventType.AD_ATTEMPT, reason = "ad unit null", errorCode = 999999)
            return
        }
        val posRec = PrefsStore.getInstance().getInt("KEY_SPLASH_ID_POS_REC")
        val pos = posRec % splashIds.size
        PrefsStore.getInstance()
            .putInt(posRec + 1, "KEY_SPLASH_ID_POS_REC")
        val adUnitId = splashIds[pos].splashId
        if (TextUtils.isEmpty(adUnitId)) {
            Logger.log("【开屏广告】加载失败，广告id为空！")
            AnalyticsTracker.trackEvent(EventType.AD_ATTEMPT, reason = "ad unit null", errorCode = 999999)
            return
        }
        Logger.log("【开屏广告】加载广告id:$adUnitId")
        val provider = AppOpenAdProvider()
        splashLoader = provider
        provider.load(adUnitId.trim(), object : AdCallback {
            override fun onAdLoaded() {
                Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
                AnalyticsTracker.trackEvent(EventType.AD_LOADED)
            }

            override fun onAdFailed(errorCode: Int?, reason: String?, latencyMs: Float?) {
                loading = false
                Logger.logWithTag(
                    Logger.TAG,
                    StringDecoder.decode("", "") + errorCode + StringDecoder.decode("", "") + reason
                )
                AnalyticsTracker.trackEvent(
                    EventType.AD_ATTEMPT,
                    errorCode = errorCode,
                    reason = reason
                )
                AnalyticsTracker.trackEvent(EventType.AD_REVENUE, latencyMs = latencyMs)
            }

            override fun onAdProgress(adapter: AdAdapter?, latencyMs: Float?) {
                Logger.logWithTag(Logger.TAG,StringDecoder.decode("", "") + latencyMs +StringDecoder.decode("", ""))
                AnalyticsTracker.trackEvent(EventType.AD_IMPRESSION, latencyMs = latencyMs)
                if (loading) {
                    showSplashAd(fromType = fromType)
                }
            }

            override fun onAdStarted(adType: String?) {
                splashShowing = true
                val showCount = PrefsStore.getInstance().getInt(PrefsStore.KEY_SPLASH_SHOW_COUNT)
                PrefsStore.getInstance()
                    .putInt(showCount + 1, PrefsStore.KEY_SPLASH_SHOW_COUNT)
                Logger.log(
                    StringDecoder.decode(
                        "",
                        ""
                    ) + (showCount + 1)
                )
                // [事件上报] 展示事件
                AnalyticsTracker.trackEvent(EventType.AD_SHOW, adTypeId = AdTypeCodes.toAdTypeId(fromType))
                when (adType) {
                    StringDecoder.decode("", "") -> {
                        AdSdkManager.getCommercialCallback()
                            ?.onRewardVideoShow(AdTypeCodes.toAdTypeId(adType))
                        AdSdkManager.scheduleDismissDialog()
                    }
                    StringDecoder.decode("", "") -> {
                        AdSdkManager.getCommercialCallback()
                            ?.onInterstitialShow(
                                AdTypeCodes.toAdTypeId(adType)
                            )
                        AdSdkManager.scheduleDismissDialog()
                    }
                    else -> {}
                }
            }

            override fun onAdShowFailed(errorCode: Int?, reason: String?, adType: String?) {
                Logger.log(
                    StringDecoder.decode("", "") + errorCode + StringDecoder.decode("", "") + reason
                )
                //开屏展示失败后，清空splashLoader
                clearSplashLoader()
                AnalyticsTracker.trackEvent(
                    EventType.AD_ERROR,
                    errorCode = errorCode,
                    reason = reason
                )
                splashShowing = false
                loadSplash()
                when (adType) {
                    StringDecoder.decode("", "") -> {
                        AdSdkManager.getCommercialCallback()
                            ?.onRewardVideoShowFail(reason, AdTypeCodes.toAdTypeId(adType))
                        AdSdkManager.scheduleDismissDialog()
                    }
                    StringDecoder.decode("", "") -> {
                        AdSdkManager.getCommercialCallback()
                            ?.onInterstitialShowFail(reason, AdTypeCodes.toAdTypeId(adType))
                        AdSdkManager.scheduleDismissDialog()
                    }
                    else -> {}
                }
            }

            override fun onAdVisibilityChanged(completed: Boolean, adType: String?) {
                Logger.log(StringDecoder.decode("", ""))
                clearSplashLoader()
                splashShowing = false
                AnalyticsTracker.trackEvent(EventType.AD_CLOSE)
                loadSplash()
                when (adType) {
                    StringDecoder.decode("", "") -> {
                        if (completed) {
                            AdSdkManager.getCommercialCallback()
                                ?.onRewardVideoFinish(AdTypeCodes.toAdTypeId(adType))
                        } else {
                            AdSdkManager.getCommercialCallback()
                                ?.onRewardVideoClose(AdTypeCodes.toAdTypeId(adType))
                        }
                        AdSdkManager.scheduleDismissDialog()
                    }
                    StringDecoder.decode("", "") -> {
                        AdSdkManager.getCommercialCallback()
                            ?.onInterstitialClose(
                                AdTypeCodes.toAdTypeId(adType)
                            )
                        AdSdkManager.scheduleDismissDialog()
                    }
                    else -> {
                    }
                }
            }

            override fun onAdSkipped(errorCode: String?) {
                Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
                AnalyticsTracker.trackEvent(EventType.AD_LOAD_FAIL)
            }

            override fun onAdClicked(adName: String?) {
                Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
                AnalyticsTracker.trackEvent(EventType.AD_CLICK)
            }
        })
    }

    fun trySplashShow() {
        if (AdSdkManager.isStoredFlagSet()) {
            Logger.log("【开屏广告】展示失败：remove ad true")
            AnalyticsTracker.trackEvent(EventType.AD_ATTEMPT, reason = "remove ad true", errorCode = 999999)
            return
        }

        if (splashShowing) {
            Logger.log("【开屏广告】触发展示失败：上一个开屏正在展示")
            AnalyticsTracker.trackEvent(EventType.AD_ATTEMPT, reason = "last ad is showing", errorCode = 999999)
            return
        }

        // 检查是否有其他全屏广告正在显示（插屏、激励等）
        if (fullScreenShowing) {
            Logger.log("【开屏广告】触发展示失败：有全屏广告正在展示")
            AnalyticsTracker.trackEvent(EventType.AD_ATTEMPT, reason = "last ad is showing", errorCode = 999999)
            return
        }

        val triggerTimes = PrefsStore.getInstance().getInt("KEY_SPLASH_TRIGGER_TIMES")
        val splashConfig = RemoteConfig.getSplashConfig()
        waitingStrategy = false

        if (splashConfig != null && splashConfig.size >= 4) {
            Logger.log("【开屏广告】线上参数：$splashConfig")
            val switchConfig = splashConfig[0]
            val triggerStartTimesConfig = splashConfig[1]
            val triggerIntervals = splashConfig[2]
            val showUpperLimit = splashConfig[3]
            val splashType = if (splashConfig.size >= 5) splashConfig[4] else 0

            if (switchConfig == 0) {
                Logger.log("【开屏广告】触发展示失败 开关：0-关闭广告位")
                AnalyticsTracker.trackEvent(EventType.AD_ATTEMPT, reason = "ad switch false", errorCode = 999999)
                return
            }
            if (triggerStartTimesConfig != 0) {
                if (triggerTimes < triggerStartTimesConfig + 1) {
                    Logger.log("【开屏广告】触发展示失败 需要触发${triggerStartTimesConfig}次后才开始展示，目前触发次数：$triggerTimes")
                    loadSplash(false)
                    return
                }
            }
            if (triggerIntervals != 0) {
                if (triggerTimes != triggerStartTimesConfig + 1) {
                    val interval =
                        (triggerTimes - triggerStartTimesConfig - 1) % (triggerIntervals + 1)
                    if (interval != 0) {
                        Logger.log("【开屏广告】触发展示失败 展示间隔需>${triggerIntervals}次, 目前间隔：$interval")
                        loadSplash(false)
                        return
                    }
                }
            }
            if (showUpperLimit != 0) {
                val showCount = PrefsStore.getInstance().getInt(PrefsStore.KEY_SPLASH_SHOW_COUNT)
                if (showCount >= showUpperLimit) {
                    Logger.log("【开屏广告】触发展示失败 已达展示上限$showUpperLimit , 目前展示次数：$showCount")
                    return
                }
            }
            Logger.log("【开屏广告】满足触发条件！！！")
            if (splashType == 0) {
                Logger.log("【开屏广告】开屏类型 = 0，播放原生开屏")
                showSplashAd(false, "SPLASH")
            } else {
                // 非0：根据Adjust归因结果决定播放原生开屏或插屏
                if (Adjust.getAttribution() != null) {
                    // Adjust已有归因结果，直接操作
                    waitingAdjust = false
                    val adjustCampaign = AdSdkManager.getAdjustCampaign()
                    if ("Organic" == adjustCampaign) {
                        Logger.log("【开屏广告】归因Campaign = Organic, 播放原生开屏")
                        showSplashAd(false, "SPLASH")
                    } else {
                        Logger.log("【开屏广告】归因Campaign = $adjustCampaign, 播放插屏")
                        val adType: String = "INSERT"
                        if (AdRegistry.isAdReady(adType)) {
                            Logger.log("【开屏广告】请求 插屏类型缓存接口：有")
                            AdRegistry.showAd(adType, "SPLASH")
                        } else {
                            Logger.log("【开屏广告】请求 插屏类型缓存接口：无，重新请求(超时10s)，超时播放原生开屏")
                            AdRegistry.loadAd(adType, "SPLASH")
                        }
                    }
                } else {
                    // Adjust还没有归因结果，标记等待
                    waitingAdjust = true
                    Logger.log("【开屏广告】等待Adjust归因结果...")
                }
            }
        } else {
            // 等待线上策略
            waitingStrategy = true
            waitStartTime = System.currentTimeMillis()
            Logger.log("【开屏广告】策略为空或者有误，等待策略3s")
        }

    }


    fun showSplashAd(timedOut: Boolean = false, fromType: String){
        this.fromType = fromType

        if(timedOut){
            Logger.log("【开屏广告】请求插屏类型超时（10s）,重新播放开屏")
        }
        if("SPLASH" == this.fromType){
            if (AdSdkManager.isStoredFlagSet()) {
                Logger.log("【开屏广告】展示失败：remove ad true")
                AnalyticsTracker.trackEvent(EventType.AD_ERROR, reason = "remove ad true", errorCode = 999999)
                return
            }
        }

        if(isSplashReady()){
            splashLoader?.show(fromType)
        }else{
            loadSplash(true)
        }

    }
}
