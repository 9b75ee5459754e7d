package app.helper

import android.app.Application
import android.text.TextUtils
import ads.core.AdSdkManager
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.example.ad_lib.sdk.bean.ThinkingConfig
import app.billing.BillingManager
import config.RemoteConfig
import strings.StringDecoder as StringCipher
import java.util.Date
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

object AnalyticsTracker {
    private var instance: ThinkingAnalyticsSDK? = null
    private var enabled = false
    private var startTimeMillis: Long = 0


    fun initialize(application: Application, config: ThinkingConfig?) {
        if (config == null || TextUtils.isEmpty(config.app_id) || TextUtils.isEmpty(config.server_url)) {
            enabled = false
            Logger.log(StringCipher.decode("", ""))
            AdSdkManager.initAdjust()
            return
        }

        enabled = true
        val config = TDConfig.getInstance(
            application,
            config.app_id.trim(),
            config.server_url.trim())
        config.setDefaultTimeZone(TimeZone.getTimeZone(StringCipher.decode("", "")))
        config.setMode(TDConfig.ModeEnum.NORMAL)

        instance = ThinkingAnalyticsSDK.sharedInstance(config)

        Logger.log(StringCipher.decode("", ""))
        trackWithDuration(StringCipher.decode("", ""))
        updateTrackLog()
        ThinkingAnalyticsSDK.calibrateTime(System.currentTimeMillis())
        loginStoredUser()

        instance?.apply {
            enableThirdPartySharing(4)
        }
        AdSdkManager.initAdjust()
        instance?.apply {
            setDynamicSuperPropertiesTracker {
                getTimeZoneProperties()
            }
        }
    }

    fun enableAutoTrack() {
        if (!enabled) return
        val autoTrackEvents: MutableList<ThinkingAnalyticsSDK.AutoTrackEventType> = ArrayList()
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL)
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START)
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH)
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END)
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN)
        autoTrackEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK)
        getSdk()?.enableAutoTrack(autoTrackEvents)
    }

    fun getSdk(): ThinkingAnalyticsSDK? {
        if (instance == null) {
            val sdkConfig = AdSdkManager.loadConfig()
            if (sdkConfig != null) {
                val thinkingConfig = sdkConfig.thConfig
                if (thinkingConfig != null) {
                    initialize(AdSdkManager.application, thinkingConfig)
                }
            }
        }
        if (!enabled) {
            return null
        }
        return instance
    }

    fun getTimeZoneProperties(): JSONObject {
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        return properties
    }

    fun trackSimpleEvent() {
        if (!enabled) return
        val event = JSONObject()
        getSdk()?.track(StringCipher.decode("", ""), event)
    }

    fun loginStoredUser() {
        if (!enabled) return
        val storedId = AdIdStore.loadAdvertisingId()
        if (!TextUtils.isEmpty(storedId)) {
            getSdk()?.login(storedId)
        }
    }

    fun trackUserProperty(properties: JSONObject) {
        if (!enabled) return
        getSdk()?.user_setOnce(properties)
    }

    fun setUserOnceId(userId: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), userId)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.user_setOnce(properties)
    }

    fun trackInterstitialEvent(
        eventType: EventType,
        floatValue: Float?,
        intValue: Int?,
        stringValue: String?,
        intValue2: Int?
    ) {
        if (!enabled) return
        val payload = JSONObject()
        try {
            // Branches follow the declaration order of EventType
            when (eventType.ordinal) {
                0 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                1 -> {
                    payload.put(StringCipher.decode("", ""), intValue)
                    payload.put(StringCipher.decode("", ""), stringValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                2 -> {
                    payload.put(StringCipher.decode("", ""), floatValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                3 -> {
                    payload.put(StringCipher.decode("", ""), floatValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                4 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                5 -> {
                    payload.put(StringCipher.decode("", ""), intValue2)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                6 -> {
                    payload.put(StringCipher.decode("", ""), intValue)
                    payload.put(StringCipher.decode("", ""), stringValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                7 -> {
                    payload.put(StringCipher.decode("", ""), intValue2)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                8 -> {
                    payload.put(StringCipher.decode("", ""), intValue2)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                9 -> {
                    payload.put(StringCipher.decode("", ""), intValue2)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                else -> {}
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    fun trackRewardedEvent(
        eventType: EventType,
        floatValue: Float?,
        intValue: Int?,
        stringValue: String?,
        intValue2: Int?
    ) {
        if (!enabled) return
        val payload = JSONObject()
        try {
            when (eventType.ordinal) {
                0 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                1 -> {
                    payload.put(StringCipher.decode("", ""), intValue)
                    payload.put(StringCipher.decode("", ""), stringValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                2 -> {
                    payload.put(StringCipher.decode("", ""), floatValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                3 -> {
                    payload.put(StringCipher.decode("", ""), floatValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                4 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                5 -> {
                    payload.put(StringCipher.decode("", ""), intValue2)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                6 -> {
                    payload.put(StringCipher.decode("", ""), intValue)
                    payload.put(StringCipher.decode("", ""), stringValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                7 -> {
                    payload.put(StringCipher.decode("", ""), intValue2)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                8 -> {
                    payload.put(StringCipher.decode("", ""), intValue2)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                9 -> {
                    payload.put(StringCipher.decode("", ""), intValue2)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                else -> {}
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    fun trackWithDuration(name: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), name)
            properties.put(StringCipher.decode("", ""), System.currentTimeMillis() - startTimeMillis)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackRewardedEvent(eventType: EventType, floatValue: Float?, intValue: Int?, stringValue: String?) {
        trackRewardedEvent(eventType, floatValue, intValue, stringValue, 1)
    }

    fun trackEvent(
        eventType: EventType,
        latencyMs: Float? = 0f,
        errorCode: Int? = 0,
        reason: String? = StringCipher.decode("", ""),
        adTypeId: Int? = 4
    ) {
        if (!enabled) return
        val payload = JSONObject()
        try {
            when (eventType.ordinal) {
                0 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                1 -> {
                    payload.put(StringCipher.decode("", ""), errorCode)
                    payload.put(StringCipher.decode("", ""), reason)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                2 -> {
                    payload.put(StringCipher.decode("", ""), latencyMs)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                3 -> {
                    payload.put(StringCipher.decode("", ""), latencyMs)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                4 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                5 -> {
                    payload.put(StringCipher.decode("", ""), adTypeId)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                6 -> {
                    payload.put(StringCipher.decode("", ""), errorCode)
                    payload.put(StringCipher.decode("", ""), reason)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                7 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                8 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                9 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                else -> {}
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    fun updateTrackLog() {
        if (!enabled) return
        val enableLog = AdSdkManager.isDebugMode() || RemoteConfig.getTls() == 1
        ThinkingAnalyticsSDK.enableTrackLog(enableLog)
    }

    fun formatTime(time: Date): String = getSdk()?.getTimeString(time) ?: ""

    fun trackInterstitialEvent(eventType: EventType, floatValue: Float?, intValue: Int?, stringValue: String?) {
        trackInterstitialEvent(eventType, floatValue, intValue, stringValue, 2)
    }

    fun trackNativeEvent(
        eventType: EventType,
        floatValue: Float?,
        intValue: Int?,
        stringValue: String?,
        intValue2: Int?
    ) {
        if (!enabled) return
        val payload = JSONObject()
        try {
            when (eventType.ordinal) {
                0 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                1 -> {
                    payload.put(StringCipher.decode("", ""), intValue)
                    payload.put(StringCipher.decode("", ""), stringValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                2 -> {
                    payload.put(StringCipher.decode("", ""), floatValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                3 -> {
                    payload.put(StringCipher.decode("", ""), floatValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                4 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                5 -> {
                    payload.put(StringCipher.decode("", ""), intValue2)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                6 -> {
                    payload.put(StringCipher.decode("", ""), intValue)
                    payload.put(StringCipher.decode("", ""), stringValue)
                    getSdk()?.track(StringCipher.decode("", ""), payload)
                }

                7 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                8 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                9 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                else -> {}
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    fun trackString(value: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), value)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun setUserOnce(value: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), value)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.user_setOnce(properties)
    }

    fun trackNamed(name: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), name)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackInt(value: Int) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), value)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackIntAlt(value: Int) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), value)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackLabel(name: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(
                StringCipher.decode("", ""), 999999
            )
            properties.put(StringCipher.decode("", ""), name)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun setStartTime(time: Long) {
        this.startTimeMillis = time
    }

    fun trackIntAndString(value1: Int, value2: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), value1)
            properties.put(StringCipher.decode("", ""), value2)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackTriple(value1: String, value2: String, value3: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), value1)
            properties.put(StringCipher.decode("", ""), value2)
            properties.put(StringCipher.decode("", ""), value3)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackPairWithAlt(value1: String, value2: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), value1)
            properties.put(StringCipher.decode("", ""), value2)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackAmount(amount: Double, id: Int, type: String, desc: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), id)
            properties.put(StringCipher.decode("", ""), amount)
            properties.put(StringCipher.decode("", ""), desc)
            val prices = BillingManager.prices
            if (prices.containsKey(type)) {
                val name = prices[type]
                properties.put(StringCipher.decode("", ""), name)
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackPair(name: String, value: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), name)
            properties.put(StringCipher.decode("", ""), value)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackBannerEvent(eventType: EventType) {
        if (!enabled) return
        val payload = JSONObject()
        try {
            when (eventType.ordinal) {
                0 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                5 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                9 -> getSdk()?.track(StringCipher.decode("", ""), payload)
                else -> {}
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    fun trackCount(time: Int) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), time)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackAmountWithAlt(amount: Double, id: Int, type: String, desc: String) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), id)
            properties.put(StringCipher.decode("", ""), type)
            properties.put(StringCipher.decode("", ""), amount)
            properties.put(StringCipher.decode("", ""), desc)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }

    fun trackIntValue(value: Int) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            properties.put(StringCipher.decode("", ""), value)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        getSdk()?.track(StringCipher.decode("", ""), properties)
    }
}
