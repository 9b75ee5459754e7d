package com.example.ad_lib

import ad.appopen.AppOpenAdProvider
import ad.appopen.NativeAdLoader
import ad.callback.AdAdapter
import ad.callback.AdCallback
import ad.callback.AdNetworkResolver
import ad.callback.AdState
import ad.callback.LoggingAdListener
import ad.callback.SplashAdLoader
import ad.custom.ClipboardUtil
import ad.custom.CustomAdManager
import ad.custom.CustomAdProvider
import ad.levelplay.AdNetworkProvider
import ad.levelplay.BannerAdProvider
import ads.core.AdCardManager
import ads.core.AdDispatcher
import ads.core.AdEventReporter
import ads.core.AdRegistry
import ads.core.AdSdkManager
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import app.helper.PrefsStore
import com.example.ad_lib.SdkTestSupport.RecordingCallback
import com.example.ad_lib.SdkTestSupport.getField
import com.example.ad_lib.SdkTestSupport.idle
import com.example.ad_lib.SdkTestSupport.setField
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.ironsource.mediationsdk.IronSourceBannerLayout
import config.RemoteConfig
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the ad jobs rest on: count rules, weighted choice, timers, rotation, banner restore. */
@RunWith(RobolectricTestRunner::class)
class AdRulesTest {
    private val host = RecordingCallback()
    private lateinit var activity: SdkTestSupport.HostActivity

    @Before
    fun setUp() {
        activity = SdkTestSupport.startBehindCheck(host)
        // the hidden counter keys are all the blank key
        PrefsStore.prefs.edit().clear().commit()
    }

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** True when the request passed the rules and went on to the dispatcher (which ends in the licence check). */
    private fun dispatched(request: () -> Unit): Boolean {
        // Zeroing both last-show times stops the minimum gap between shows from refusing a
        // request. Only the count rules decide.
        for (name in listOf("lastInterstitialShowTime", "lastCardShowTime")) setField(AdSdkManager::class.java, name, 0L)
        request()
        // A dispatched request ends in the IllegalArgumentException from the licence check, so a
        // throw means the rules passed. A clean idle means they refused.
        return try {
            idle()
            false
        } catch (e: IllegalArgumentException) {
            true
        }
    }

    @Test
    fun interstitialCountRules() {
        fun show(config: String): Boolean {
            // The four numbers are the switch, the requests before the first show, the interval
            // and the upper limit on shows. Zero leaves a rule off.
            RemoteConfig.parseInterConfig("{\"interConfig\":$config}")
            return dispatched { AdSdkManager.showInterstitialAd() }
        }
        assertFalse(show("[0,0,0,0]"))  // switched off
        assertEquals("onInterstitialShowFail(0)", host.calls.last())
        // The request counter carries across calls: the switched-off call was request one, so with
        // 3 this is request two (refused) and the next is three (shown).
        assertFalse(show("[1,3,0,0]"))  // second request, first showing after 3
        assertTrue(show("[1,3,0,0]"))
        assertTrue(show("[1,0,2,0]"))   // fourth request, every second
        assertFalse(show("[1,0,2,0]"))
        // The interstitial limit refuses when the shown count equals the limit: 2 of 2 is refused,
        // 1 of 2 passes.
        PrefsStore.putInt(2, PrefsStore.interCountKey)
        assertFalse(show("[1,0,0,2]"))  // upper limit reached
        PrefsStore.putInt(1, PrefsStore.interCountKey)
        assertTrue(show("[1,0,0,2]"))
    }

    @Test
    fun cardCountRules() {
        fun show(vararg config: Int): Boolean {
            setField(RemoteConfig::class.java, "cardConfig", config.toMutableList())
            return dispatched { AdSdkManager.showCardAd(WCardAdSize.SIZE300X250, 0, 0, 0, 0, 0f) }
        }
        assertFalse(show(0, 0, 0, 0))
        assertEquals("onCardAdShowFail()", host.calls.last())
        assertFalse(show(1, 2, 0, 0))   // second request, shows after 2
        assertTrue(show(1, 2, 0, 0))
        assertFalse(show(1, 0, 1, 0))   // fourth request, every second after the first
        assertTrue(show(1, 0, 1, 0))
        // The card limit refuses only when the count is above the limit: 3 against 2 is refused,
        // while 2 against 2 passes.
        PrefsStore.putInt(3, PrefsStore.cardCountKey)
        assertFalse(show(1, 0, 0, 2))   // more cards shown than the upper limit
        PrefsStore.putInt(2, PrefsStore.cardCountKey)
        assertTrue(show(1, 0, 0, 2))
    }

    @Test
    fun splashRules() {
        fun trigger(times: Int, vararg config: Int) {
            // Clearing the loader first lets each trigger show whether the rules created one.
            setField(SplashManager::class.java, "splashLoader", null)
            setField(RemoteConfig::class.java, "splashConfig", config.toMutableList())
            PrefsStore.putInt(times, "KEY_SPLASH_TRIGGER_TIMES")
            SplashManager.trySplashShow()
            idle()
        }
        fun shows() = PrefsStore.getInt(PrefsStore.KEY_SPLASH_SHOW_COUNT)

        trigger(5, 0, 0, 0, 0)
        assertNull(getField(SplashManager::class.java, "splashLoader"))  // switched off
        trigger(1, 1, 2, 0, 0)
        // [1,2,0,0] after 1 trigger: the loader is preloaded but nothing is shown. After 3
        // triggers one splash shows.
        assertTrue(SplashManager.isSplashReady())  // too early: preloaded, not shown
        assertEquals(0, shows())
        trigger(3, 1, 2, 0, 0)
        assertEquals(1, shows())
        trigger(2, 1, 0, 2, 5)
        assertEquals(1, shows())                   // not on the interval
        trigger(4, 1, 0, 2, 5)
        assertEquals(2, shows())
        // 6 shows against a limit of 5: refused before any loader is made.
        PrefsStore.putInt(6, PrefsStore.KEY_SPLASH_SHOW_COUNT)
        trigger(4, 1, 0, 2, 5)
        assertNull(getField(SplashManager::class.java, "splashLoader"))  // upper limit reached
        PrefsStore.putInt(5, PrefsStore.KEY_SPLASH_SHOW_COUNT)
        trigger(4, 1, 0, 0, 5)
        assertNull(getField(SplashManager::class.java, "splashLoader"))  // limit reached, no interval set
        // a non-zero splash type waits for Adjust's campaign, which never comes while Adjust is off
        trigger(1, 1, 0, 0, 0, 1)
        assertTrue(SplashManager.waitingAdjust)
        // Cleared so that no later test starts with the flag set.
        SplashManager.clearWaitingAdjust()
    }

    @Test
    fun weightedChoiceOfACustomAd() {
        ClipboardUtil.refresh()
        fun pick(): String? {
            val provider = CustomAdProvider()
            provider.load("custom", null)
            return provider.currentConfig?.packName
        }
        fun cardPick(): String? {
            setField(AdCardManager::class.java, "currentConfig", null)
            AdCardManager.isConfigReady()
            return (getField(AdCardManager::class.java, "currentConfig") as com.example.ad_lib.sdk.bean.CustomAdConfig?)?.packName
        }
        val all = setOf("com.example.puzzle", "com.example.runner")
        setField(RemoteConfig::class.java, "promotionWeights", null)
        // Sixty draws make it near certain that both of two candidates appear. At even odds,
        // missing one has chance 2 × 2^-60.
        assertEquals(all, (1..60).map { pick() }.toSet())
        assertEquals(all, (1..60).map { cardPick() }.toSet())
        // with promotion weights only the promoted packages are candidates
        setField(RemoteConfig::class.java, "promotionWeights", arrayListOf(PromotionBean("com.example.runner", 5.0)))
        assertEquals(setOf("com.example.runner"), (1..20).map { pick() }.toSet())
        assertEquals(setOf("com.example.runner"), (1..20).map { cardPick() }.toSet())
        // no promoted package is configured: all configured ads are candidates again
        setField(RemoteConfig::class.java, "promotionWeights", arrayListOf(PromotionBean("com.example.other", 5.0)))
        ClipboardUtil.refresh()
        assertEquals(all, (1..60).map { pick() }.toSet())
        ClipboardUtil.refresh()
        assertEquals(all, (1..60).map { cardPick() }.toSet())
        // weights below one still choose
        setField(RemoteConfig::class.java, "promotionWeights", arrayListOf(PromotionBean("com.example.runner", 0.5)))
        ClipboardUtil.refresh()
        assertEquals("com.example.runner", pick())
        assertEquals("com.example.runner", cardPick())
    }

    /** An adapter that counts its reloads. */
    private class CountingAdapter : AdAdapter() {
        var reloads = 0
        /**
         * A retry calls destroy before loading again, so counting destroy calls counts the
         * reloads.
         */
        override fun destroy() { reloads++ }
        override fun isReady() = false
        override fun load(adUnitId: String?, callback: AdCallback?) {
            state = AdState.LOADING
            // Arms the one-minute load timer.
            postStartTimer()
        }
        override fun show(tag: String) {}
    }

    @Test
    fun timersAndBackOff() {
        // Milliseconds to seconds, rounded half-up to two places: 1234 gives 1.23 and 1235 gives
        // 1.24. Negatives give 0.
        assertEquals(1.23f, AdAdapter.elapsedSeconds(1234))
        assertEquals(1.24f, AdAdapter.elapsedSeconds(1235))
        assertEquals(0f, AdAdapter.elapsedSeconds(-5))

        // a load still running after a minute goes back to idle
        val adapter = CountingAdapter()
        adapter.load(null, null)
        idleFor(59_000)
        assertEquals(AdState.LOADING, adapter.state)
        idleFor(2_000)
        assertEquals(AdState.IDLE, adapter.state)

        // a failed load retries after 2^n seconds, at most 64
        val loader = SplashAdLoader("INSERT", "tag", null)
        loader.adapter = adapter
        val listener = LoggingAdListener("biz", loader, null)
        for (n in 1..8) {
            listener.onAdFailed(1, "no fill", 0f)
            // Retry n waits 1000 ms shl min(n, 6): 2 s for n = 1 and 64 s from n = 6 on. Each
            // check straddles that time by 100 ms.
            val delay = 1000L shl minOf(n, 6)
            idleFor(delay - 100)
            assertEquals(n - 1, adapter.reloads)
            idleFor(200)
            assertEquals(n, adapter.reloads)
        }

        // a splash-context show that is not loaded within ten seconds fails and falls back to the splash
        val splashLoader = SplashAdLoader("INSERT", "tag", null)
        // Nothing is loaded, so the ten-second show timeout decides.
        splashLoader.showAd("")
        idleFor(9_900)
        assertFalse(splashLoader.timedOut)
        idleFor(200)
        assertTrue(splashLoader.timedOut)
        assertFalse(splashLoader.loading)
        // On timeout, fromType is reset to "".
        assertEquals("", SplashManager.fromType)

        // a loaded app-open ad is used for four hours
        val appOpen = AppOpenAdProvider()
        appOpen.load("splash", null)
        idle()
        assertTrue(appOpen.isReady())
        // One minute inside the four-hour window the ad is still ready; one millisecond past it,
        // it is not.
        setField(appOpen, "loadTime", Date().time - 4 * 3_600_000L + 60_000)
        assertTrue(appOpen.isReady())
        setField(appOpen, "loadTime", Date().time - 4 * 3_600_000L - 1)
        assertFalse(appOpen.isReady())
    }

    @Test
    fun nativeAdUnitsRotate() {
        setField(RemoteConfig::class.java, "nativeIds", listOf(NativeIdBean("unit-a"), NativeIdBean("unit-b")))
        // The rotation index is shared by all loaders: the third loader wraps back to "unit-a".
        val units = (1..3).map { NativeAdLoader().also { loader -> loader.load(null, null) }.adUnitId }
        assertEquals(listOf("unit-a", "unit-b", "unit-a"), units)
    }

    @Test
    fun bannerComesBackAfterACard() {
        AdDispatcher.init(activity, SDKConfig("key", null, SDKConfig.AjConfig("t", listOf()), null, null), AdNetworkResolver())
        idle()
        // 1 puts the banner at the top, which is checked when it comes back.
        AdSdkManager.saveAdCount(1)   // at the top
        idle()
        AdNetworkProvider.initialize(activity, "app-key")
        idle()
        BannerAdProvider().load("banner", LoggingAdListener("", AdRegistry.getLoaders()[""]!!, AdEventReporter("")))
        idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        fun banner() = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<IronSourceBannerLayout>()
        assertEquals(1, banner().size)

        // a card hides the banner while it shows (the blank card types end in the licence check)
        CustomAdManager.initialize(activity, "")
        // The dispatcher throws at the licence check, so the card is shown directly through
        // AdCardManager below.
        assertThrows(IllegalArgumentException::class.java) { AdDispatcher.showCardAds() }
        AdCardManager.isConfigReady()
        AdCardManager.showCard()
        idle()
        assertTrue(banner().isEmpty())
        assertTrue(host.calls.contains("onBannerRemoved()"))

        // when the card's timer removes it, the banner comes back where it was
        idleFor(31_000)
        assertFalse(AdCardManager.isCardShowing())
        assertEquals(Gravity.TOP, (banner().single().layoutParams as FrameLayout.LayoutParams).gravity)
    }
}
