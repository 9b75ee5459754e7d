package ads.core

import ad.callback.SplashAdLoader
import app.helper.AnalyticsTracker
import app.helper.EventType

/**
 * One loader per ad type of AdDispatcher's config; each reports through an AdEventReporter.
 */
object AdRegistry {
    /**
     * Keyed by ad type. Insertion order is kept, so iteration follows the order in which types
     * were first added.
     */
    private val loaders = LinkedHashMap<String?, SplashAdLoader>()

    fun getLoaders(): LinkedHashMap<String?, SplashAdLoader> = loaders

    /** Preloads each configured type whose network has started and which has no adapter yet. */
    fun preloadAds() {
        // Runs from each network's init callback. A type whose network is not up yet is skipped
        // now and loaded when that network's own callback runs.
        for (config in AdDispatcher.adConfigs.values) {
            val network = AdDispatcher.getHandlers()[config.business]
            if (network == null || !network.isSupported()) continue
            val loader = loaders.getOrPut(config.type) { SplashAdLoader(config.type, config.type, config) }
            // Only a loader without an adapter loads. false makes this a preload, so nothing is
            // shown on load.
            if (loader.adapter == null) loader.loadSplash(AdEventReporter(config.type), false)
        }
    }

    fun isAdReady(type: String): Boolean = loaders[type]?.isAdapterReady == true

    /** Shows the ready ad of [type] under [tag]. */
    fun showAd(type: String, tag: String) {
        loaders[type]?.showAd(tag)
    }

    /** Loads an ad of [type] and shows it under [tag] once it is loaded. */
    fun loadAd(type: String, tag: String) {
        val loader = loaders[type]
        // An ad already held is shown at once. Otherwise a new loader replaces the old one and
        // shows the ad once it loads.
        if (loader?.adapter != null) {
            loader.showAd(tag)
            return
        }
        val newLoader = SplashAdLoader(type, tag, AdDispatcher.adConfigs[type])
        loaders[type] = newLoader
        newLoader.loadSplash(AdEventReporter(type), true)
    }

    /**
     * Reports an ad event of [adType] to the analytics of the placement [tag] it happened in.
     */
    @JvmStatic
    fun reportAdEvent(
        tag: String?,
        adType: String?,
        event: EventType,
        value: Float? = null,
        code: Int? = null,
        message: String? = null
    ) {
        val typeId = AdTypeCodes.toAdTypeId(adType)
        // The tag's code picks the analytics stream: 1 reward, 2 insert, 3 banner, 4 splash. Any
        // other tag, including null or an unknown one (code 0), goes to native.
        when (AdTypeCodes.toAdTypeId(tag)) {
            1 -> AnalyticsTracker.trackRewardedEvent(event, value, code, message, typeId)
            2 -> AnalyticsTracker.trackInterstitialEvent(event, value, code, message, typeId)
            3 -> AnalyticsTracker.trackBannerEvent(event)
            4 -> AnalyticsTracker.trackEvent(event, value, code, message, typeId)
            else -> AnalyticsTracker.trackNativeEvent(event, value, code, message, typeId)
        }
    }
}
