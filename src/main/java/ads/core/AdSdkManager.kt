package ads.core

import ad.callback.AdNetworkResolver

import app.helper.ContextHolder
import app.helper.EventType
import app.helper.JsonHelper
import app.helper.Logger
import app.helper.MainThreadRunner
import app.helper.PrefsStore
import app.helper.ShareHelper
import app.helper.AnalyticsTracker
import app.helper.AdIdStore

import app.billing.BillingManager

import app.facebook.FacebookLogin

import app.network.NetworkMonitor

import app.review.ReviewPrompt

import strings.StringDecoder

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adjust.sdk.OnAttributionChangedListener
import com.applovin.sdk.AppLovinSdk
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.example.ad_lib.sdk.enums.ShareMethod
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.ironsource.mediationsdk.IronSource

import config.RemoteConfig

import ui.LoadingDialog

import app.helper.VibrationHelper

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.SoftReference

import org.json.JSONObject

/**
 * 广告SDK统一管理器
 * 对外提供所有内部SDK封装服务
 */
object AdSdkManager {

    private var initialized = false
    private var started = false
    @JvmField
    var commercialCallback: WCommercialSDKCallBack? = null

    fun getCommercialCallback(): WCommercialSDKCallBack? = commercialCallback

    var adjustReady = false
        private set
    private var callbackPending = false
    private var timerExpired = false

    private var lastInterstitialShowTime = 0L
    private var lastCardShowTime = 0L
    private var lastRewardShowTime = 0L

    lateinit var application: Application
    private var sdkConfig: SDKConfig? = null

    private var attributionTimer: AttributionTimer? = null
    var currentActivityRef: SoftReference<Activity> = SoftReference<Activity>(null)
        private set
    var pendingIntent: Intent? = null
        private set
    private var loadingDialog: LoadingDialog? = null
    var foolNames: ArrayList<String>? = null
        private set
    private var debugMode = false

    fun init(application: Application) {
        if (initialized) return
        AnalyticsTracker.setStartTime(System.currentTimeMillis())

        initialized = true
        this.application = application
        ContextHolder.initialize(application)
        loadConfig()

        if (sdkConfig == null) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }

        NetworkMonitor.registerNetworkCallback()
        MainThreadRunner.post { initServices(application) }
        MainThreadRunner.runOnMain { onSdkReady() }
    }

    fun loadConfig(): SDKConfig? {
        if (sdkConfig == null) {
            val sb = StringBuilder()
            try {
                application.resources.assets.open(StringDecoder.decode("", ""))
                    .let { stream ->
                        InputStreamReader(stream).let { reader ->
                            BufferedReader(reader).let { reader2 ->
                                var line: String?
                                while (true) {
                                    line = reader2.readLine()
                                    if (line == null) break
                                    sb.append(line)
                                }
                                reader2.close()
                            }
                            reader.close()
                        }
                        stream.close()
                    }
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            sdkConfig = JsonHelper.fromJson<SDKConfig>(sb.toString(), SDKConfig::class.java)

            // 初始化 foolNames
            foolNames = ArrayList()

            foolNames?.add(StringDecoder.decode("", ""))
            foolNames?.add(StringDecoder.decode("", ""))
            foolNames?.add(StringDecoder.decode("", ""))
            foolNames?.add(StringDecoder.decode("", ""))
            foolNames?.add(StringDecoder.decode("", ""))
            foolNames?.add(StringDecoder.decode("", ""))
            foolNames?.add(StringDecoder.decode("", ""))
            foolNames?.add(StringDecoder.decode("", ""))

            // 加载 fool 列表
            val foolArray = sdkConfig?.fool
            if (foolArray != null && foolArray.isNotEmpty()) {
                for (value in foolArray) {
                    if (!TextUtils.isEmpty(value) && foolNames != null && !foolNames!!.contains(value.trim())) {
                        foolNames?.add(value.trim())
                    }
                }
            }

            // 至少要有一项通过 FoolTools 校验，否则抛出异常
            if (foolNames != null) {
                var foolFound = false
                for (name in foolNames!!) {
                    if (FoolTools.isFool(application, name.trim())) {
                        foolFound = true
                        break
                    }
                }
                if (!foolFound) {
                    throw IllegalArgumentException(StringDecoder.decode("", ""))
                }
                Logger.log(StringDecoder.decode("", ""))
            }
        }
        return sdkConfig
    }

    fun getAdjustCampaign(): String {
        val attribution = Adjust.getAttribution()
        return if (attribution == null) {
            Logger.log(StringDecoder.decode("", ""))
            StringDecoder.decode("", "")
        } else {
            attribution.campaign?.takeUnless { it.isEmpty() } ?: StringDecoder.decode("", "")
        }
    }

    fun getAdjustCreative(): String {
        val attribution = Adjust.getAttribution()
        return if (attribution == null) {
            Logger.log(StringDecoder.decode("", ""))
            StringDecoder.decode("", "")
        } else {
            val creative = attribution.creative
            if (creative.isNullOrEmpty()) {
                StringDecoder.decode("", "")
            } else {
                var value = creative.substringAfterLast(StringDecoder.decode("", ""))
                if (value.isEmpty()) {
                    value = StringDecoder.decode("", "")
                }
                value
            }
        }
    }

    fun onAdResume() {
        AdDispatcher.hideBanner()
    }

    fun trackLaunch() {
        Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
        if (started) {
            MainThreadRunner.post { onAdResume() }
        }
    }

    fun scheduleTrackLaunch() {
        if (started) {
            MainThreadRunner.post { runDeferredInit() }
        }
    }

    private fun runDeferredInit() {
        AdCardManager.dismissCard()
        if (AdDispatcher.isActive && AdDispatcher.pendingRefresh) {
            AdDispatcher.showBanner(AdDispatcher.getBannerPosition())
        }
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    @JvmStatic
    fun scheduleDismissDialog() {
        MainThreadRunner.post { dismissLoadingDialog() }
    }

    private fun onSdkReady() {
        PrefsStore.getInstance().putInt(0, StringDecoder.decode("", ""))
        PrefsStore.getInstance().putInt(0, PrefsStore.interCountKey)
        Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
        RemoteConfig.fetch()
    }

    fun startAdLoading() {
        AdRegistry.preloadAds()
    }

    /**
     * 获取是否调试模式。
     */
    fun isDebugMode(): Boolean = debugMode

    fun initAdjust() {
        sdkConfig?.let { config ->
            val adjustConfig = AdjustConfig(application, config.ajConfig.token.trim(), StringDecoder.decode("", ""))
            if (config.ajConfig.key.size == 5) {
                adjustConfig.setAppSecret(config.ajConfig.key[0], config.ajConfig.key[1], config.ajConfig.key[2], config.ajConfig.key[3], config.ajConfig.key[4])
            }

            if (debugMode) {
                adjustConfig.setLogLevel(LogLevel.DEBUG)
            } else {
                adjustConfig.setLogLevel(LogLevel.SUPRESS)
            }

            adjustConfig.onAttributionChangedListener = OnAttributionChangedListener { attribution ->
                onAttributionChanged(attribution)
            }

            Adjust.onCreate(adjustConfig)

            val attribution = Adjust.getAttribution()
            Logger.log(StringDecoder.decode("", "") + attribution)

            adjustReady = true
            if (attribution != null) {
                val callback = commercialCallback
                if (callback != null) {
                    callbackPending = false
                    callback.onAdjustCallBack(true)
                    val campaign = getAdjustCampaign()
                    val creative = getAdjustCreative()
                    AnalyticsTracker.setUserOnce(campaign)
                    AnalyticsTracker.setUserOnceId(creative)
                } else {
                    // 回调尚未注册，等 startSdk 时再补发
                    callbackPending = true
                }
            } else {
                scheduleAttributionTimer()
            }

            AnalyticsTracker.trackWithDuration(StringDecoder.decode("", ""))
            application.registerActivityLifecycleCallbacks(ActivityLifecycleListener())
        }
    }

    /**
     * 检查SharedPreferences中的标志位是否已设置为true。
     */
    fun isStoredFlagSet(): Boolean {
        return PrefsStore.getInstance().prefs.getBoolean(StringDecoder.decode("", ""), false)
    }

    fun showInterstitialAd() {
        if (System.currentTimeMillis() - lastInterstitialShowTime >= 800L) {
            lastInterstitialShowTime = System.currentTimeMillis()
            Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
            AnalyticsTracker.trackInterstitialEvent(EventType.APP_FOREGROUND, 0.0f, 0, StringDecoder.decode("", ""), 2)
            val totalCount = PrefsStore.getInstance().prefs.getInt(StringDecoder.decode("", ""), 0) + 1
            PrefsStore.getInstance().putInt(totalCount, StringDecoder.decode("", ""))

            if (!started) {
                val message = StringDecoder.decode("", "")
                commercialCallback?.onInterstitialShowFail(message)
                AnalyticsTracker.trackInterstitialEvent(EventType.AD_ERROR, 0.0f, 999999, message, 2)
                Logger.logWithTag(Logger.TAG, message)
                return
            }

            // 检查远程配置
            if (RemoteConfig.interConfig == null) {
                RemoteConfig.parseInterConfig(RemoteConfig.loadDefaultConfig())
            }
            val interConfig = RemoteConfig.interConfig

            if (interConfig != null && interConfig.size >= 4) {
                val enabled = interConfig[0]
                val minCount = interConfig[1]
                val interval = interConfig[2]
                val maxCount = interConfig[3]

                if (enabled == 0) {
                    val message = StringDecoder.decode("", "")
                    commercialCallback?.onInterstitialShowFail(message)
                    AnalyticsTracker.trackInterstitialEvent(EventType.AD_ERROR, 0.0f, 999999, StringDecoder.decode("", ""), 2)
                    Logger.logWithTag(Logger.TAG, message)
                    return
                }

                if (minCount != 0 && totalCount < minCount) {
                    val message = StringDecoder.decode("", "") + totalCount + StringDecoder.decode("", "") + minCount
                    commercialCallback?.onInterstitialShowFail(message)
                    AnalyticsTracker.trackInterstitialEvent(EventType.AD_ERROR, 0.0f, 999999, StringDecoder.decode("", ""), 2)
                    Logger.logWithTag(Logger.TAG, message)
                    return
                }

                if (interval != 0) {
                    val remainder = (totalCount - minCount) % interval
                    if (remainder != 0) {
                        val message = StringDecoder.decode("", "") + remainder + StringDecoder.decode("", "") + interval
                        commercialCallback?.onInterstitialShowFail(message)
                        AnalyticsTracker.trackInterstitialEvent(EventType.AD_ERROR, 0.0f, 999999, StringDecoder.decode("", ""), 2)
                        Logger.logWithTag(Logger.TAG, message)
                        return
                    }
                }

                if (maxCount != 0) {
                    val interCount = PrefsStore.getInstance().prefs.getInt(PrefsStore.interCountKey, 0)
                    if (interCount >= maxCount) {
                        val message = StringDecoder.decode("", "")
                        commercialCallback?.onInterstitialShowFail(message)
                        AnalyticsTracker.trackInterstitialEvent(EventType.AD_ERROR, 0.0f, 999999, StringDecoder.decode("", ""), 2)
                        Logger.logWithTag(Logger.TAG, message)
                        return
                    }
                }

                scheduleShowLoadingDialog()
                MainThreadRunner.post { AdDispatcher.showInterstitial() }
            } else {
                val message = StringDecoder.decode("", "")
                commercialCallback?.onInterstitialShowFail(message)
                AnalyticsTracker.trackInterstitialEvent(EventType.AD_ERROR, 0.0f, 999999, message, 2)
                Logger.logWithTag(Logger.TAG, message)
            }
        } else {
            Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
        }
    }

    private fun showLoadingDialog(){
        try {
            val activity = currentActivityRef.get()
            if (activity != null) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog(activity)
                }
                if (loadingDialog != null && !loadingDialog!!.isShowing) {
                    loadingDialog?.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun scheduleShowLoadingDialog() {
        MainThreadRunner.post { showLoadingDialog() }
    }

    fun showMediationDebugger2() {
        AppLovinSdk.getInstance(application).showMediationDebugger()
    }

    /**
     * 执行待定的广告行为。
     */
    fun runPendingAdAction() {
        AdDispatcher.showRewardVideo()
    }

    fun showRewardVideo() {
        if (System.currentTimeMillis() - lastRewardShowTime >= 800L) {
            lastRewardShowTime = System.currentTimeMillis()
            Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
            AnalyticsTracker.trackRewardedEvent(EventType.APP_FOREGROUND, 0.0f, 0, StringDecoder.decode("", ""), 1)

            if (started) {
                scheduleShowLoadingDialog()
                MainThreadRunner.post { runPendingAdAction() }
            } else {
                val message = StringDecoder.decode("", "")
                commercialCallback?.onRewardVideoShowFail(message)
                AnalyticsTracker.trackRewardedEvent(EventType.AD_ERROR, 0.0f, 999999, message, 1)
                Logger.logWithTag(Logger.TAG, message)
            }
        } else {
            Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
        }
    }

    fun scheduleAttributionTimer() {
        MainThreadRunner.post { startAttributionTimer() }
    }

    private fun startAttributionTimer() {
        attributionTimer?.cancel()
        attributionTimer = AttributionTimer().also { timer ->
            timer.start()
        }
        timerExpired = false
    }

    private fun markTimerExpired() {
        timerExpired = true
    }

    // 回调尚未注册时记下，等 startSdk 时再补发
    private fun sendAdjustSuccess() {
        val callback = commercialCallback
        if (callback != null) callback.onAdjustCallBack(true) else callbackPending = true
    }

    private fun reportAttributionData() {
        val campaign = getAdjustCampaign()
        val creative = getAdjustCreative()
        AnalyticsTracker.setUserOnce(campaign)
        AnalyticsTracker.setUserOnceId(creative)
    }

    private fun initServices(application: Application) {
        sdkConfig?.let { config ->
            AnalyticsTracker.initialize(this.application, config.thConfig)
            AnalyticsTracker.enableAutoTrack()
        }
        // 初始化 Splash
        SplashManager.initAndObserve()
        // 初始化计费管理器
        BillingManager.initialize(application, sdkConfig?.gpConfig)
        AdIdStore.initialize(application)
    }

    fun startSdk(activity: Activity, callback: WCommercialSDKCallBack) {
        if (!initialized) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        if (started) return
        started = true
        currentActivityRef = SoftReference(activity)
        commercialCallback = callback
        if (callbackPending) {
            commercialCallback?.onAdjustCallBack(true)
            val campaign = getAdjustCampaign()
            val creative = getAdjustCreative()
            AnalyticsTracker.setUserOnce(campaign)
            AnalyticsTracker.setUserOnceId(creative)
        } else if (timerExpired) {
            commercialCallback?.onAdjustCallBack(false)
        }
        if (sdkConfig == null) {
            loadConfig()
        }
        if (sdkConfig == null) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        MainThreadRunner.post { launchAdWithConfig(activity) }
    }

    fun launchAdWithConfig(activity: Activity) {
        AdDispatcher.init(activity, sdkConfig!!, AdNetworkResolver())
    }

    fun showReviewPrompt(activity: Activity) {
        ReviewPrompt.show(activity)
    }

    fun resumeIronSource(activity: Activity) {
        IronSource.onResume(activity)
    }

    fun pauseIronSource(activity: Activity) {
        IronSource.onPause(activity)
    }

    fun configureCardAd(size: WCardAdSize, left: Int, top: Int, right: Int, bottom: Int, rotation: Float) {
        AdCardManager.setCardSize(size)
        AdCardManager.setMarginLeft(left)
        AdCardManager.setMarginTop(top)
        AdCardManager.setMarginRight(right)
        AdCardManager.setMarginBottom(bottom)
        AdCardManager.setCardRotation(rotation)
        AdDispatcher.showCardAds()
    }

    fun updateAdCounter(counter: Int) {
        AdDispatcher.showBanner(counter)
        AnalyticsTracker.trackBannerEvent(EventType.AD_LOADED)
    }

    fun openAdPlacement(activity: Activity, placement: String) {
        BillingManager.purchase(activity, placement)
    }

    fun isPlacementEnabled(placement: String): Boolean {
        return BillingManager.hasPurchased(placement)
    }

    fun cancelAttributionTimer() {
        attributionTimer?.cancel()
    }

    fun onAttributionChanged(attr: AdjustAttribution?) {
        attributionTimer?.cancel()
        if (!timerExpired) {
            sendAdjustSuccess()

            if (SplashManager.waitingAdjust) {
                SplashManager.clearWaitingAdjust()
                SplashManager.trySplashShow()
            }
        }

        val campaign = getAdjustCampaign()
        val creative = getAdjustCreative()
        AnalyticsTracker.setUserOnce(campaign)
        AnalyticsTracker.setUserOnceId(creative)

        Logger.log(StringDecoder.decode("", "") + attr)
        val params = JSONObject()
        params.put(StringDecoder.decode("", ""), attr?.adid)
        AnalyticsTracker.trackUserProperty(params)
    }

    fun showCardAd(size: WCardAdSize, left: Int, top: Int, right: Int, bottom: Int, rotation: Float) {
        if (System.currentTimeMillis() - lastCardShowTime >= 800L) {
            lastCardShowTime = System.currentTimeMillis()
            Logger.log(StringDecoder.decode("", ""))

            AnalyticsTracker.trackSimpleEvent()

            val cardCountValue = PrefsStore.getInstance().getInt(StringDecoder.decode("", "")) + 1
            Logger.log(StringDecoder.decode("", "") + cardCountValue)
            PrefsStore.getInstance().putInt(cardCountValue, StringDecoder.decode("", ""))

            if (!started) {
                val message = StringDecoder.decode("", "")
                commercialCallback?.onCardAdShowFail(message)
                Logger.log(message)
                return
            }

            // 检查远程配置
            val cardConfig = RemoteConfig.getCardConfig()
            if (cardConfig != null && cardConfig.size >= 4) {
                Logger.log(StringDecoder.decode("", "") + cardConfig)

                val enabled = cardConfig[0]
                val minCount = cardConfig[1]
                val interval = cardConfig[2]
                val maxCount = cardConfig[3]

                if (enabled == 0) {
                    val message = StringDecoder.decode("", "")
                    Logger.log(message)
                    AnalyticsTracker.trackLabel(StringDecoder.decode("", ""))
                    commercialCallback?.onCardAdShowFail(message)
                    return
                }

                if (minCount != 0 && cardCountValue < minCount + 1) {
                    val message = StringDecoder.decode("", "") + minCount + StringDecoder.decode("", "") + cardCountValue
                    Logger.log(message)
                    AnalyticsTracker.trackLabel(StringDecoder.decode("", ""))
                    commercialCallback?.onCardAdShowFail(message)
                    return
                }

                if (interval != 0) {
                    val mod = (cardCountValue - minCount - 1) % (interval + 1)
                    if (mod != 0) {
                        val message = StringDecoder.decode("", "") + interval + StringDecoder.decode("", "") + mod
                        Logger.log(message)
                        AnalyticsTracker.trackLabel(StringDecoder.decode("", ""))
                        commercialCallback?.onCardAdShowFail(message)
                        return
                    }
                }

                if (maxCount != 0) {
                    val currentCount = PrefsStore.getInstance().getInt(PrefsStore.cardCountKey)
                    if (currentCount > maxCount) {
                        val message = StringDecoder.decode("", "") + maxCount + StringDecoder.decode("", "") + currentCount
                        Logger.log(message)
                        AnalyticsTracker.trackLabel(StringDecoder.decode("", ""))
                        commercialCallback?.onCardAdShowFail(message)
                        return
                    }
                }

                Logger.log(StringDecoder.decode("", ""))
                MainThreadRunner.post { configureCardAd(size, left, top, right, bottom, rotation) }
            } else {
                val message = StringDecoder.decode("", "")
                Logger.log(message)
                commercialCallback?.onCardAdShowFail(message)
            }
        } else {
            Logger.log(StringDecoder.decode("", ""))
        }
    }

    fun saveAdCount(counter: Int) {
        Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
        if (started) {
            MainThreadRunner.post { updateAdCounter(counter) }
        }
    }

    fun prepareAdPlacement(activity: Activity, placement: String) {
        scheduleShowLoadingDialog()
        BillingManager.subscribe(activity, placement)
    }

    fun isAdPlacementEnabled(placement: String): Boolean {
        return BillingManager.isPurchaseRecorded(placement)
    }

    fun vibratePattern(pattern: LongArray, repeats: Int) {
        if (!initialized) {
            Logger.log(StringDecoder.decode("", ""))
        } else {
            VibrationHelper.vibrate(application, pattern, repeats)
        }
    }

    fun deferIntentLaunch(activity: Activity, intent: Intent) {
        pendingIntent = intent
        MainThreadRunner.handler.postDelayed({ requestNotificationPermission(activity) }, 1800L)
    }

    fun requestNotificationPermission(activity: Activity) {
        if (activity.isDestroyed) return

        fetchFcmToken(false)

        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(activity, StringDecoder.decode("", "")) != 0) {
                ActivityCompat.requestPermissions(activity, arrayOf(StringDecoder.decode("", "")), 999)
            }
        }
    }

    fun fetchFcmToken(requestedFromPlugin: Boolean) {
        Firebase.messaging.token.addOnCompleteListener { task -> onFcmTokenComplete(requestedFromPlugin, task) }
    }

    private fun onFcmTokenComplete(requestedFromPlugin: Boolean, task: Task<String>) {
        if (!task.isSuccessful) {
            Logger.log(StringDecoder.decode("", "") + task.exception)
            if (requestedFromPlugin && commercialCallback != null) {
                commercialCallback?.onFCMTokenCallBack(false, null, task.exception?.message)
            }
        } else {
            val token = task.result
            if (requestedFromPlugin && commercialCallback != null) {
                commercialCallback?.onFCMTokenCallBack(true, token, null)
            }
        }
    }

    fun onPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (999 == requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                Logger.log(StringDecoder.decode("", ""))
            } else {
                Logger.log(StringDecoder.decode("", ""))
            }
        }
    }

    fun onActivityResultForward(requestCode: Int, resultCode: Int, data: Intent?) {
        FacebookLogin.getCallbackManager()?.onActivityResult(requestCode, resultCode, data)
        ShareHelper.onActivityResult(requestCode, resultCode, data)
    }

    fun shareContent(content: String, targetPackage: String, shareMethod: ShareMethod) {
        if (!initialized) {
            Logger.log(StringDecoder.decode("", ""))
        } else {
            currentActivityRef.get()?.let { activity ->
                ShareHelper.share(activity, content, targetPackage, shareMethod)
            }
        }
    }

    private class AttributionTimer : CountDownTimer(8000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            if (Adjust.getAttribution() != null) {
                cancelAttributionTimer()
                sendAdjustSuccess()
                reportAttributionData()
            }
        }

        override fun onFinish() {
            markTimerExpired()
            if (Adjust.getAttribution() == null) {
                commercialCallback?.onAdjustCallBack(false)
            } else {
                sendAdjustSuccess()
                reportAttributionData()
            }
        }
    }

    private class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }
    }
}
