package com.example.ad_lib

import ad.appopen.AppOpenNetwork
import ad.appopen.NativeAdLoader
import ad.callback.AdAdapter
import ad.callback.AdCallback
import ad.callback.AdNetworkResolver
import ad.callback.LoggingAdListener
import ad.custom.ClipboardUtil
import ad.custom.CustomAdManager
import ad.custom.CustomAdProvider
import ad.levelplay.AdNetworkProvider
import ad.levelplay.BannerAdProvider
import ad.levelplay.InterstitialAdProvider
import ad.callback.AdState
import ads.core.AdCardManager
import ads.core.AdDispatcher
import ads.core.AdEventReporter
import ads.core.AdRegistry
import ads.core.AdSdkManager
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import app.helper.PrefsStore
import com.example.ad_lib.SdkTestSupport.RecordingCallback
import com.example.ad_lib.SdkTestSupport.idle
import com.example.ad_lib.SdkTestSupport.setField
import com.example.ad_lib.ad.NativeAdHostActivity
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.ad.WCustomAdActivity
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.ironsource.mediationsdk.IronSourceBannerLayout
import config.RemoteConfig
import java.lang.ref.SoftReference
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The ad jobs, each from the host's call on the SDK, begun behind the licence check. */
@RunWith(RobolectricTestRunner::class)
class AdFlowTest {
    /**
     * Records each host callback as a string such as "onCardAdShow()". JUnit makes a new test
     * instance per test, so every test starts with an empty list.
     */
    private val host = RecordingCallback()
    private lateinit var activity: SdkTestSupport.HostActivity

    /** Records an ad placement's events as "name(tag)". */
    class RecordingAdCallback : AdCallback {
        val events = mutableListOf<String>()
        override fun onAdLoaded() { events.add("requested") }
        override fun onAdClicked(adName: String?) { events.add("clicked($adName)") }
        override fun onAdStarted(adName: String?) { events.add("shown($adName)") }
        override fun onAdProgress(adapter: AdAdapter?, progress: Float?) { events.add("loaded") }
        override fun onAdFailed(code: Int?, message: String?, errorCode: Float?) { events.add("loadFailed") }
        override fun onAdShowFailed(result: Int?, message: String?, logId: String?) { events.add("showFailed") }
        override fun onAdVisibilityChanged(hasClick: Boolean, positionId: String?) { events.add("closed($positionId)") }
        override fun onAdSkipped(adName: String?) { events.add("skipped") }
    }

    /**
     * The app key, plus a token with five ids; every other field is null.
     */
    private fun config() = SDKConfig("app-key", null, SDKConfig.AjConfig("token", listOf(1L, 2L, 3L, 4L, 5L)), null, null)

    private fun content(): ViewGroup = activity.findViewById(android.R.id.content)

    @Before
    fun setUp() {
        // Every test starts on an activity set up behind the licence check, so the SDK has no
        // config until a test installs one.
        activity = SdkTestSupport.startBehindCheck(host)
    }

    @Test
    fun startIsRefusedByTheLicenceCheck() {
        // init and startSdk threw (asserted in startBehindCheck): no config, no network, no name passes
        assertNull(SdkTestSupport.getField(AdSdkManager::class.java, "sdkConfig"))
        assertTrue(AdDispatcher.getHandlers().isEmpty())
        val app = RuntimeEnvironment.getApplication()
        // No name in foolNames is reported by isFool, while isYou holds for the app's own package.
        assertFalse(AdSdkManager.foolNames!!.any { FoolTools.isFool(app, it) })
        assertTrue(FoolTools.isYou(app, app.packageName))
    }

    @Test
    fun dispatcherStartsTheNetworksAndPreloads() {
        AdDispatcher.init(activity, config(), AdNetworkResolver())
        // the network names are hidden blanks: every business resolves to the first one, AdMob
        assertEquals(setOf(""), AdDispatcher.getHandlers().keys)
        assertSame(AppOpenNetwork, AdDispatcher.getHandlers()[""])
        assertFalse(AppOpenNetwork.isSupported())
        // isSupported turns true only after the main looper runs, so the network start is posted
        // rather than done inline.
        idle()
        assertTrue(AppOpenNetwork.isSupported())
        // the one configured (blank) type got its loader; a blank placement asks AdMob for its
        // rewarded adapter, which it has not
        val loader = AdRegistry.getLoaders()[""]!!
        assertNull(loader.adapter)
    }

    @Test
    fun interstitialPassesItsRulesThenDispatches() {
        AdSdkManager.showInterstitialAd()
        assertTrue(host.calls.isEmpty())
        // the dispatcher finds no interstitial type under the blank names, tells the host, then
        // reaches the licence check
        assertThrows(IllegalArgumentException::class.java) { idle() }
        idle()
        assertEquals(listOf("onInterstitialShowFail(0)"), host.calls)
        // The loading dialog is dismissed even though the request failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun rewardedVideoDispatches() {
        AdSdkManager.showRewardVideo()
        assertThrows(IllegalArgumentException::class.java) { idle() }
        assertEquals(listOf("onRewardVideoShowFail(0)"), host.calls)
    }

    @Test
    fun cardAdShowsCustomCardThatGoesAwayOnItsTimer() {
        // The count starts at 0 so that one shown card reads back as exactly 1.
        PrefsStore.putInt(0, PrefsStore.cardCountKey)
        AdSdkManager.showCardAd(WCardAdSize.SIZE640X360, 0, 0, 0, 0, 0f)
        assertThrows(IllegalArgumentException::class.java) { idle() }
        assertEquals(listOf("onCardAdShowFail()"), host.calls)

        // the custom card as the dispatcher shows it for the custom type
        CustomAdManager.initialize(activity, "")
        assertTrue(AdCardManager.isConfigReady())
        AdCardManager.showCard()
        idle()
        val card = content().findViewById<View>(R.id.native_ad_view)
        val name = card.findViewById<TextView>(R.id.ad_headline).text.toString()
        // Which configured app heads the card is a weighted random pick, so either name is
        // accepted.
        assertTrue(name, name in listOf("Puzzle", "Runner"))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.iv_sponsor).visibility)
        assertTrue(host.calls.contains("onCardAdShow()"))
        assertEquals(1, PrefsStore.getInt(PrefsStore.cardCountKey))

        // a click opens the ad's deep link in the card's WebView
        card.performClick()
        val webView = card.findViewById<android.webkit.WebView>(R.id.webView)
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("market://details?id=com.example."))

        // gap on, 30 seconds: the card is removed when its timer runs out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertNull(content().findViewById(R.id.native_ad_view))
        assertTrue(host.calls.contains("onCardAdRemoved()"))
    }

    @Test
    fun nativeCardShowsTheLoadedAd() {
        AdDispatcher.init(activity, config(), AdNetworkResolver())
        val events = RecordingAdCallback()
        val loader = NativeAdLoader()
        loader.load(null, events)
        idle()
        // With a null unit id and no configured ids, the loader uses "native-default".
        assertEquals("native-default", loader.adUnitId)
        assertEquals(listOf("requested", "loaded"), events.events)
        // the card placement is a hidden blank: the ad shows as a card
        loader.show("")
        idle()
        assertTrue(content().findViewById<View>(R.id.native_ad_view) != null)
        assertEquals("shown()", events.events.last())
        assertTrue(host.calls.contains("onCardAdShow()"))
        // removal: both card kinds are hidden blanks, so the custom card's branch runs and the
        // native ad stays with its loader
        AdCardManager.dismissCard()
        assertNull(content().findViewById(R.id.native_ad_view))
        assertTrue(host.calls.contains("onCardAdRemoved()"))
        // The native ad is still held, so the loader can show it again without a new load.
        assertTrue(loader.nativeAd != null)
    }

    @Test
    fun bannerShowsAtTheBottomAndHides() {
        AdDispatcher.init(activity, config(), AdNetworkResolver())
        idle()
        // Banner position: 0 puts it at the bottom, as checked below; 1 puts it at the top.
        AdSdkManager.saveAdCount(0)
        idle()
        // no banner is ready and IronSource is not the network of the blank names
        assertEquals(listOf("onBannerShowFail()"), host.calls)

        // a banner that the banner adapter loads for the registry's loader is shown at once
        AdNetworkProvider.initialize(activity, "app-key")
        idle()
        val loader = AdRegistry.getLoaders()[""]!!
        // Loading straight into the registry's loader skips the dispatcher, and the banner is
        // shown as soon as it loads.
        BannerAdProvider().load("banner", LoggingAdListener("", loader, AdEventReporter("")))
        idle()
        val banner = content().children().filterIsInstance<IronSourceBannerLayout>().single()
        assertEquals(Gravity.BOTTOM, (banner.layoutParams as FrameLayout.LayoutParams).gravity)

        // trackLaunch removes the banner, tells the host and leaves the dispatcher inactive.
        AdSdkManager.trackLaunch()
        idle()
        assertTrue(content().children().none { it is IronSourceBannerLayout })
        assertTrue(host.calls.contains("onBannerRemoved()"))
        assertFalse(AdDispatcher.isActive)

        // with no activity a load ends at once, so the next load tries again
        setField(AdSdkManager::class.java, "currentActivityRef", SoftReference<Activity>(null))
        // The state is back to IDLE, not left in LOADING, so a later load is not blocked.
        assertEquals(AdState.IDLE, BannerAdProvider().apply { load("banner", null) }.state)
    }

    @Test
    fun appOpenAdShowsWhenTheAppComesToTheForeground() {
        val app = RuntimeEnvironment.getApplication()
        PrefsStore.putInt(0, PrefsStore.KEY_SPLASH_SHOW_COUNT)
        // Runs the library's internal init through reflection so ProcessLifecycleOwner follows
        // this application. The name carries Kotlin's module suffix for internal members.
        ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", Context::class.java).invoke(null, app)
        SplashManager.initAndObserve()
        // Set to 0 before the activity comes to the foreground, so the count afterwards is exactly
        // 1.
        PrefsStore.putInt(0, "")
        Robolectric.buildActivity(SdkTestSupport.HostActivity::class.java).setup()
        // One second lets the posted lifecycle events and the foreground count run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // the foreground was counted, under a hidden key that is blank; the "remove ad" flag is
        // read from that same blank key as a boolean, which the count makes fail
        assertEquals(1, PrefsStore.getInt(""))

        // with that key clear the splash rules pass (default strategy): shown once, closed at
        // once by the stand-in, and the next one loaded
        PrefsStore.prefs.edit().remove("").commit()
        SplashManager.trySplashShow()
        idle()
        assertEquals(1, PrefsStore.getInt(PrefsStore.KEY_SPLASH_SHOW_COUNT))
        assertFalse(SplashManager.splashShowing)
        assertTrue(SplashManager.isSplashReady())
    }

    @Test
    fun fullScreenNativeAndCustomAdsOpenShowAndClose() {
        val events = RecordingAdCallback()
        val loader = NativeAdLoader()
        loader.callback = events
        loader.nativeAd = NativeAd("Headline", "Body", "Install", null, MediaContent())
        // The "FULL" tag opens NativeAdHostActivity, which is built from the intent the show
        // started.
        loader.show("FULL")
        val native = Robolectric.buildActivity(NativeAdHostActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Headline", native.findViewById<TextView>(R.id.ad_headline).text)
        assertEquals("Install", native.findViewById<TextView>(R.id.ad_call_to_action).text)
        native.findViewById<View>(R.id.ad_close).performClick()
        assertTrue(native.isFinishing)
        assertEquals("closed(FULL)", events.events.last())
        // Closing clears the loader's ad, so the same ad is never shown twice.
        assertNull(loader.nativeAd)

        CustomAdManager.initialize(activity, "")
        val custom = CustomAdProvider()
        custom.load("custom", events)
        custom.show("CUSTOM")
        val screen = Robolectric.buildActivity(WCustomAdActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        // The screen shows the app name of whichever config the provider picked when it loaded.
        assertEquals(custom.currentConfig!!.appName, screen.findViewById<TextView>(R.id.custom_ad_name).text)
        assertEquals("shown(CUSTOM)", events.events.last())
        screen.findViewById<View>(R.id.ad_close).performClick()
        assertEquals("closed(CUSTOM)", events.events.last())
    }

    @Test
    fun interstitialAdapterLoadsAndShowsOnIronSource() {
        val events = RecordingAdCallback()
        val interstitial = InterstitialAdProvider()
        interstitial.load("inter", events)
        idle()
        // IronSource has not been started yet, so the load is requested and then fails.
        assertEquals(listOf("requested", "loadFailed"), events.events)  // IronSource not started
        interstitial.show("INSERT")
        assertEquals("showFailed", events.events.last())

        AdNetworkProvider.initialize(activity, "app-key")
        idle()
        events.events.clear()
        interstitial.load("inter", events)
        idle()
        assertEquals(listOf("requested", "loaded"), events.events)
        interstitial.show("INSERT")
        idle()
        // drop(2) skips the two load events. Showing reports shown, skipped and closed in that
        // order, then the state returns to IDLE.
        assertEquals(listOf("shown()", "skipped", "closed()"), events.events.drop(2))
        assertEquals(AdState.IDLE, interstitial.state)

        // with no activity a load fails at once, and the next load tries again
        setField(AdSdkManager::class.java, "currentActivityRef", SoftReference<Activity>(null))
        events.events.clear()
        interstitial.load("inter", events)
        interstitial.load("inter", events)
        // Without an activity each load reports showFailed, not loadFailed. The second load still
        // runs, so the first left no LOADING state behind.
        assertEquals(listOf("showFailed", "showFailed"), events.events)
    }

    @Test
    fun hostLifecycleHooksReachTheAdServices() {
        ShadowLog.clear()
        // Each hook is checked only through the log line it writes.
        AdSdkManager.resumeIronSource(activity)
        AdSdkManager.pauseIronSource(activity)
        AdSdkManager.showMediationDebugger2()
        val tags = ShadowLog.getLogs().map { it.tag + ": " + it.msg }
        assertTrue(tags.toString(), tags.any { it.startsWith("IronSource: onResume") })
        assertTrue(tags.any { it.startsWith("IronSource: onPause") })
        assertTrue(tags.any { it.startsWith("AppLovinSdk") })
    }

    private fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }
}
