package ads.core

import ad.callback.AdAdapter
import ad.callback.AdNetwork
import ad.callback.AdNetworkResolver
import ad.callback.SplashAdLoader
import ad.levelplay.AdNetworkProvider
import android.app.Activity
import app.helper.AnalyticsTracker
import app.helper.EventType
import app.helper.Logger
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.AdConfigBean
import com.example.ad_lib.sdk.bean.BusinessBean
import com.example.ad_lib.sdk.bean.SDKConfig
import config.RemoteConfig
import strings.StringDecoder

/**
 * 广告调度器: 负责广告流程调度 + 广告初始化配置
 */
object AdDispatcher {

    @Volatile
    private var active = false
    private var bannerPosition = 0
    private val businessHandlers = LinkedHashMap<String?, AdNetwork>()
    val adConfigs: LinkedHashMap<String?, AdConfigBean> = LinkedHashMap()
    var pendingRefresh = false
        private set

    /**
     * 初始化广告SDK配置
     */
    fun init(activity: Activity, config: SDKConfig, resolver: AdNetworkResolver) {
        adConfigs.clear()
        adConfigs.put(
            StringDecoder.decode("", ""),
            AdConfigBean(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                ""
            )
        )
        adConfigs.put(
            StringDecoder.decode("", ""),
            AdConfigBean(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                ""
            )
        )
        adConfigs.put(
            StringDecoder.decode("", ""),
            AdConfigBean(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                ""
            )
        )
        adConfigs.put(
            StringDecoder.decode("", ""),
            AdConfigBean(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                ""
            )
        )
        adConfigs.put(
            StringDecoder.decode("", ""),
            AdConfigBean(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                ""
            )
        )
        adConfigs.put(
            StringDecoder.decode("", ""),
            AdConfigBean(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                ""
            )
        )
        for ((_, value) in adConfigs) {
            Logger.log(StringDecoder.decode("", "") + value.business + StringDecoder.decode("", "") + value.type + "]")
        }
        val businessBeans: ArrayList<BusinessBean> = arrayListOf(
            BusinessBean(
                StringDecoder.decode("", ""),
                config.appKey.trim()),
            BusinessBean(StringDecoder.decode("", ""), ""),
            BusinessBean(StringDecoder.decode("", ""), "")
        )
        for (bean in businessBeans) {
            val business: AdNetwork? = resolver.resolveAdNetwork(bean.name)
            business?.initialize(activity, bean.appKey)
            if (business != null) {
                businessHandlers.put(bean.name, business)
            }
        }
    }

    fun getBannerPosition(): Int {
        return bannerPosition
    }

    fun getHandlers(): LinkedHashMap<String?, AdNetwork> {
        return businessHandlers
    }

    val isActive: Boolean
        get() = active

    /**
     * 显示插屏广告
     */
    fun showInterstitial() {
        val interList: MutableList<Int>? = RemoteConfig.interList
        var matched = false
        if (interList != null && !interList.isEmpty()) {
            for (typeCode in interList) {
                val adType = AdTypeCodes.toAdTypeName(typeCode)
                if (StringDecoder.decode("", "") == adType) {
                    Logger.log(StringDecoder.decode("", "") + adType + StringDecoder.decode("", ""))
                    continue
                }
                val ready: Boolean = AdRegistry.isAdReady(adType)
                if (!ready) {
                    Logger.log(StringDecoder.decode("", "") + adType + StringDecoder.decode("", ""))
                    continue
                }
                Logger.log(StringDecoder.decode("", "") + adType + StringDecoder.decode("", ""))
                AdRegistry.showAd(adType, StringDecoder.decode("", ""))
                matched = true
                break
            }
            if (!matched) {
                // 没有已就绪的广告时, 交给第一个支持该类型的广告平台加载
                for (typeCode in interList) {
                    val adType = AdTypeCodes.toAdTypeName(typeCode)
                    val bean = adConfigs[adType]
                    val business =
                        if ((businessHandlers.containsKey(bean?.business))) businessHandlers[bean?.business] else null
                    if ((business != null) && business.isSupported()) {
                        Logger.log(
                            StringDecoder.decode("", "") +
                                    adType + StringDecoder.decode("", "")
                        )
                        AdRegistry.loadAd(adType, StringDecoder.decode("", ""))
                        matched = true
                        break
                    }
                }
            }
            if (!matched) {
                val message = StringDecoder.decode(
                    "",
                    ""
                )
                Logger.log(message)
                val callback = AdSdkManager.commercialCallback
                if (callback != null) {
                    callback.onInterstitialShowFail(message)
                }
                AnalyticsTracker.trackInterstitialEvent(
                    EventType.AD_ERROR,
                    0.0f,
                    999999,
                    message
                )
                AdSdkManager.scheduleDismissDialog()
            }
        } else {
            val message = StringDecoder.decode("", "")
            Logger.log(message)
            val callback = AdSdkManager.commercialCallback
            if (callback != null) {
                callback.onInterstitialShowFail(message)
            }
            AnalyticsTracker.trackInterstitialEvent(
                EventType.AD_ERROR,
                0.0f,
                999999,
                message
            )
            AdSdkManager.scheduleDismissDialog()
        }
        checkFoolNames()
    }

    /**
     * 显示激励视频广告
     */
    fun showRewardVideo() {
        val rvList: MutableList<Int>? = RemoteConfig.rvList
        var matched = false
        if (rvList != null && !rvList.isEmpty()) {
            for (typeCode in rvList) {
                val adType = AdTypeCodes.toAdTypeName(typeCode)
                if (StringDecoder.decode(
                        "",
                        ""
                    ) == adType
                ) {
                    Logger.log(
                        StringDecoder.decode(
                            "",
                            ""
                        ) + adType +
                                StringDecoder.decode(
                                    "",
                                    ""
                                )
                    )
                    continue
                }
                val ready: Boolean = AdRegistry.isAdReady(adType)
                if (!ready) {
                    Logger.log(
                        StringDecoder.decode(
                            "",
                            ""
                        ) + adType +
                                StringDecoder.decode(
                                    "",
                                    ""
                                )
                    )
                    continue
                }
                Logger.log(
                    StringDecoder.decode(
                        "",
                        ""
                    ) + adType +
                            StringDecoder.decode(
                                "",
                                ""
                            )
                )
                AdRegistry.showAd(
                    adType,
                    StringDecoder.decode("", "")
                )
                matched = true
                break
            }
            if (!matched) {
                // 没有已就绪的广告时, 交给第一个支持该类型的广告平台加载
                for (typeCode in rvList) {
                    val adType = AdTypeCodes.toAdTypeName(typeCode)
                    val bean = adConfigs[adType]
                    val business =
                        if ((businessHandlers.containsKey(bean?.business))) businessHandlers[bean?.business] else null
                    if ((business != null) && business.isSupported()) {
                        Logger.log(
                            StringDecoder.decode("", "") +
                                    adType + StringDecoder.decode("", "")
                        )
                        AdRegistry.loadAd(adType, StringDecoder.decode("", ""))
                        matched = true
                        break
                    }
                }
            }
            if (!matched) {
                val message = StringDecoder.decode(
                    "",
                    ""
                )
                Logger.log(message)
                val callback = AdSdkManager.commercialCallback
                if (callback != null) {
                    callback.onRewardVideoShowFail(message)
                }
                AnalyticsTracker.trackRewardedEvent(
                    EventType.AD_ERROR,
                    0.0f,
                    999999,
                    message
                )
                AdSdkManager.scheduleDismissDialog()
            }
        } else {
            val message = StringDecoder.decode(
                "",
                ""
            )
            Logger.log(message)
            val callback = AdSdkManager.commercialCallback
            if (callback != null) {
                callback.onRewardVideoShowFail(message)
            }
            AnalyticsTracker.trackRewardedEvent(
                EventType.AD_ERROR,
                0.0f,
                999999,
                message
            )
            AdSdkManager.scheduleDismissDialog()
        }
        checkFoolNames()
    }

    /**
     * 显示卡片广告
     */
    fun showCardAds() {
        if (active) {
            pendingRefresh = true
            hideBanner()
            // the host still wants its banner back once the card is gone
            active = true
        }
        val cardList: MutableList<Int>? = RemoteConfig.cardList
        var matched = false
        if (cardList != null && !cardList.isEmpty()) {
            for (typeCode in cardList) {
                val adType = AdTypeCodes.toAdTypeName(typeCode)
                if (StringDecoder.decode(
                        "",
                        ""
                    ) != adType
                ) {
                    if (StringDecoder.decode(
                            "",
                            ""
                        ) == adType
                    ) {
                        if (AdCardManager.isConfigReady()) {
                            Logger.log(
                                StringDecoder.decode(
                                    "",
                                    ""
                                ) +
                                        adType + StringDecoder.decode(
                                    "",
                                    ""
                                )
                            )
                            AdCardManager.showCard()
                            matched = true
                            break
                        } else {
                            Logger.log(
                                StringDecoder.decode(
                                    "",
                                    ""
                                ) +
                                        adType + StringDecoder.decode(
                                    "",
                                    ""
                                )
                            )
                            continue
                        }
                    } else {
                        Logger.log(
                            StringDecoder.decode(
                                "",
                                ""
                            ) + adType +
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                        )
                        continue
                    }
                }
                val ready: Boolean = AdRegistry.isAdReady(adType)
                if (!ready) {
                    Logger.log(
                        StringDecoder.decode(
                            "",
                            ""
                        ) + adType +
                                StringDecoder.decode(
                                    "",
                                    ""
                                )
                    )
                    continue
                }
                Logger.log(
                    StringDecoder.decode(
                        "",
                        ""
                    ) + adType +
                            StringDecoder.decode(
                                "",
                                ""
                            )
                )
                AdRegistry.showAd(
                    adType,
                    StringDecoder.decode("", "")
                )
                matched = true
                break
            }
            if (!matched) {
                val message = StringDecoder.decode(
                    "",
                    ""
                )
                Logger.log(message)
                val callback = AdSdkManager.commercialCallback
                if (callback != null) {
                    callback.onCardAdShowFail(message)
                }
                AnalyticsTracker.trackLabel(message)
                AdSdkManager.scheduleDismissDialog()
            }
        } else {
            val message = StringDecoder.decode("", "")
            Logger.log(message)
            val callback = AdSdkManager.commercialCallback
            if (callback != null) {
                callback.onCardAdShowFail(message)
            }
            AnalyticsTracker.trackLabel(message)
            AdSdkManager.scheduleDismissDialog()
        }
        checkFoolNames()
    }

    /**
     * 显示Banner广告
     */
    fun showBanner(position: Int) {
        if (AdCardManager.isCardShowing()) {
            refreshIfPending()
        }
        bannerPosition = position
        active = true
        val ready: Boolean =
            AdRegistry.isAdReady(StringDecoder.decode("", ""))
        if (ready) {
            val message = StringDecoder.decode(
                "",
                ""
            )
            Logger.logWithTag(Logger.TAG, message)
            AdRegistry.showAd(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        } else if (AdNetworkProvider.isSupported()) {
            val message = StringDecoder.decode(
                "",
                ""
            )
            Logger.logWithTag(Logger.TAG, message)
            AdRegistry.loadAd(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        } else {
            val message = StringDecoder.decode(
                "",
                ""
            )
            Logger.logWithTag(Logger.TAG, message)
            val callback = AdSdkManager.commercialCallback
            if (callback != null) {
                callback.onBannerShowFail(message)
            }
            AnalyticsTracker.trackBannerEvent(EventType.AD_ERROR)
        }
    }

    /**
     * 移除当前显示的Banner广告
     */
    fun hideBanner() {
        active = false
        val handlers = AdRegistry.getLoaders()
        if (handlers.containsKey(StringDecoder.decode("", ""))) {
            val loader: SplashAdLoader? =
                handlers[StringDecoder.decode("", "")]
            val adapter: AdAdapter? = loader?.adapter
            if (adapter != null) {
                adapter.removeBanner()
                AnalyticsTracker.trackBannerEvent(EventType.AD_CLOSE)
                val callback = AdSdkManager.commercialCallback
                if (callback != null) {
                    callback.onBannerRemoved()
                }
            }
        }
    }

    /**
     * 关闭卡片广告, 若Banner曾因卡片被隐藏则重新显示
     */
    fun refreshIfPending() {
        AdCardManager.dismissCard()
        if (pendingRefresh && active) {
            showBanner(bannerPosition)
        }
    }

    /**
     * 校验名单中是否有应用满足条件, 都不满足时抛出异常
     */
    private fun checkFoolNames() {
        val foolNames = AdSdkManager.foolNames
        if (foolNames != null) {
            var found = false
            for (packageName in foolNames) {
                val application = AdSdkManager.application
                if (FoolTools.isCute(application, packageName.trim())) {
                    found = true
                    break
                }
            }
            if (!found) {
                throw IllegalArgumentException(StringDecoder.decode("", ""))
            }
            Logger.log(StringDecoder.decode("", ""))
        }
    }
}
