/*
 * Robolectric tests for AdSdkManager's services apart from ad display: sharing, vibration,
 * deferred launch, FCM token, attribution timeout, analytics, review prompt, toast and loading
 * dialog, network monitoring and the advertising id. Each test begins with startBehindCheck and
 * then seeds AdSdkManager fields such as debugMode, started or sdkConfig by reflection. Time is
 * driven through the paused main looper: idle runs the tasks already due, and idleFor advances the
 * clock through delays and timeouts. Tests that turn on debugMode, which makes the SDK's logging
 * visible in ShadowLog, restore it in a finally block because the flag is static. Results are read
 * from RecordingCallback, shadow activity starts, ShadowLog and ShadowToast.
 */
package com.example.ad_lib

import ads.core.AdSdkManager
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.Vibrator
import android.widget.TextView
import app.helper.AdIdStore
import app.helper.AnalyticsTracker
import app.helper.EventType
import app.helper.Logger
import app.helper.PrefsStore
import app.helper.ToastUtil
import app.network.NetworkMonitor
import com.example.ad_lib.SdkTestSupport.RecordingCallback
import com.example.ad_lib.SdkTestSupport.idle
import com.example.ad_lib.SdkTestSupport.setField
import com.example.ad_lib.SdkTestSupport.startBehindCheck
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.ThinkingConfig
import com.example.ad_lib.sdk.enums.ShareMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import ui.LoadingDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    /**
     * Both are getters, so each use reads the current test's application and looper.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    /**
     * Swaps the active network for a disconnected Wi-Fi one; nothing notifies registered network
     * callbacks, so networkMonitorFollowsConnectivityChanges calls them itself.
     */
    private fun goOffline() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
    }

    @Test
    fun systemShareStartsSendForResultAndReportsResult() {
        val callback = RecordingCallback()
        val activity = startBehindCheck(callback)

        AdSdkManager.shareContent("hi", "https://x.test/a", ShareMethod.Type_System)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The same request code is later forwarded to onActivityResultForward so the result
        // reaches the share handler.
        assertEquals(999999, started.requestCode)
        // the extra's key is a hidden blank
        assertEquals("hi\nhttps://x.test/a", started.intent.getStringExtra(""))

        // RESULT_OK with null data counts as a successful share.
        AdSdkManager.onActivityResultForward(999999, Activity.RESULT_OK, null)
        assertEquals(listOf("onShareCallBack(true)"), callback.calls)
    }

    @Test
    fun facebookAndAppSharesFallBackWhenTheAppIsMissing() {
        val activity = startBehindCheck()

        // Facebook not installed: its dialog reports an error on the main looper, then the system share runs
        AdSdkManager.shareContent("hi", "https://x.test/a", ShareMethod.Type_FaceBook)
        // The Facebook failure arrives on a posted task, so the fallback share starts only after
        // idle.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        idle()
        val fallback = shadowOf(activity).nextStartedActivityForResult
        assertEquals(999999, fallback.requestCode)
        assertEquals("hi\nhttps://x.test/a", fallback.intent.getStringExtra(""))

        // a named target app that is not installed (its package is a hidden blank): a chooser instead
        AdSdkManager.shareContent("hi", "https://x.test/a", ShareMethod.Type_WhatsApp)
        // When the target app is missing, the share intent is wrapped in a chooser instead of
        // being sent to that app.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(999999, chooser.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        @Suppress("DEPRECATION")
        val inner = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("hi\nhttps://x.test/a", inner.getStringExtra(""))
    }

    @Test
    fun vibratePatternReachesSystemVibrator() {
        startBehindCheck()
        // Timings in milliseconds: wait 0, vibrate 100, pause 50, vibrate 200; a repeat index of
        // -1 plays the pattern once.
        val pattern = longArrayOf(0, 100, 50, 200)

        AdSdkManager.vibratePattern(pattern, -1)

        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        // The pattern reaches the system vibrator with the same values.
        assertTrue(pattern.contentEquals(vibrator.pattern))
    }

    @Test
    fun deferredLaunchFetchesTokenQuietlyAndAsksForNotificationPermission() {
        val callback = RecordingCallback()
        val activity = startBehindCheck(callback)
        // debugMode makes Logger write to ShadowLog; it is reset in finally so it does not leak
        // into later tests.
        setField(AdSdkManager::class.java, "debugMode", true)
        try {
            goOffline()
            ShadowLog.clear()
            AdSdkManager.deferIntentLaunch(activity, Intent("open"))
            // No permission request by 1700 ms, and one made within the next 200 ms, so the
            // request is scheduled between 1700 and 1900 ms after launch.
            mainLooper.idleFor(Duration.ofMillis(1700))
            assertNull(shadowOf(activity).lastRequestedPermission)
            // the permission's name is a hidden blank, and androidx refuses a blank permission name
            val refused = assertThrows(IllegalArgumentException::class.java) { mainLooper.idleFor(Duration.ofMillis(200)) }
            assertTrue(refused.message!!.startsWith("Permission request"))
            idle()
            // the token was asked for (offline it fails and is logged) but the host is not told
            assertTrue(ShadowLog.getLogsForTag(Logger.TAG).any { it.msg.contains("SERVICE_NOT_AVAILABLE") })
            // The host callback is not used for this token request.
            assertEquals(emptyList<String>(), callback.calls)

            // Result codes 0 (granted) and -1 (denied) must both be handled without throwing;
            // nothing else is asserted.
            AdSdkManager.onPermissionResult(999, arrayOf("p"), intArrayOf(0))
            AdSdkManager.onPermissionResult(999, arrayOf("p"), intArrayOf(-1))
        } finally {
            setField(AdSdkManager::class.java, "debugMode", false)
        }
    }

    @Test
    fun fcmTokenReportedOnlineAndFailureOffline() {
        val callback = RecordingCallback()
        startBehindCheck(callback)

        // Online, the token comes back and is reported as (true, true); after goOffline the same
        // call reports (false, false).
        AdSdkManager.fetchFcmToken(true)
        idle()
        goOffline()
        AdSdkManager.fetchFcmToken(true)
        idle()

        assertEquals(listOf("onFCMTokenCallBack(true, true)", "onFCMTokenCallBack(false, false)"), callback.calls)
    }

    @Test
    fun attributionTimerRunsOutWithoutAdjust() {
        val callback = RecordingCallback()
        startBehindCheck(callback)
        // initAdjust needs sdkConfig set with an attribution config; sdkConfig() below supplies
        // one.
        setField(AdSdkManager::class.java, "sdkConfig", sdkConfig())

        AdSdkManager.initAdjust()
        idle()
        // No result after 7 s and a false result by 9 s, so the timeout falls after 7 s and no
        // later than 9 s after initAdjust.
        mainLooper.idleFor(Duration.ofSeconds(7))
        assertEquals(emptyList<String>(), callback.calls)
        mainLooper.idleFor(Duration.ofSeconds(2))

        assertEquals(listOf("onAdjustCallBack(false)"), callback.calls)
    }

    @Test
    fun attributionResultWaitsForAHostThatStartsLate() {
        for ((attributed, expected) in listOf(false to "onAdjustCallBack(false)", true to "onAdjustCallBack(true)")) {
            val callback = RecordingCallback()
            val activity = startBehindCheck(callback)
            // With started false and no host callback, the attribution result has nowhere to go,
            // so it must be held until startSdk.
            setField(AdSdkManager::class.java, "started", false)
            AdSdkManager.commercialCallback = null
            setField(AdSdkManager::class.java, "sdkConfig", sdkConfig())
            AdSdkManager.initAdjust()
            idle()
            if (attributed) AdSdkManager.onAttributionChanged(null)
            mainLooper.idleFor(Duration.ofSeconds(10))

            // startSdk still throws, but before that it hands the held result to the new callback
            // exactly once.
            setField(AdSdkManager::class.java, "sdkConfig", null)
            assertThrows(IllegalArgumentException::class.java) { AdSdkManager.startSdk(activity, callback) }
            assertEquals(listOf(expected), callback.calls)
        }
    }

    @Test
    fun attributionChangeBeforeTimeoutReportsSuccessOnce() {
        val callback = RecordingCallback()
        startBehindCheck(callback)
        setField(AdSdkManager::class.java, "sdkConfig", sdkConfig())

        AdSdkManager.initAdjust()
        idle()
        mainLooper.idleFor(Duration.ofSeconds(2))
        // An attribution change at about 2 s reports success; the timer that would report failure
        // is then stopped, since 10 more seconds add nothing.
        AdSdkManager.onAttributionChanged(null)
        mainLooper.idleFor(Duration.ofSeconds(10))

        assertEquals(listOf("onAdjustCallBack(true)"), callback.calls)
    }

    @Test
    fun analyticsKeepsEventsOnlyWhenConfigured() {
        startBehindCheck()
        setField(AdSdkManager::class.java, "started", false)

        // in debug mode the analytics client logs what it keeps
        setField(AdSdkManager::class.java, "debugMode", true)
        // The analytics client is created while debugMode is on; the later event is still logged
        // under "ThinkingAnalytics" after the flag is turned off again.
        AnalyticsTracker.initialize(app, ThinkingConfig("app-1", "https://collect.test"))
        setField(AdSdkManager::class.java, "debugMode", false)
        ShadowLog.clear()
        AdSdkManager.showInterstitialAd()
        assertTrue(ShadowLog.getLogsForTag("ThinkingAnalytics").isNotEmpty())

        // A null config and an empty app id both leave tracking off, so trackEvent writes nothing
        // to the log.
        for (off in listOf(null, ThinkingConfig("", "https://collect.test"))) {
            AnalyticsTracker.initialize(app, off)
            ShadowLog.clear()
            AnalyticsTracker.trackEvent(EventType.AD_SHOW)
            assertTrue(ShadowLog.getLogsForTag("ThinkingAnalytics").isEmpty())
        }
    }

    @Test
    fun reviewPromptDoesNotCrashWithoutPlayStore() {
        val activity = startBehindCheck()
        setField(AdSdkManager::class.java, "debugMode", true)
        try {
            ShadowLog.clear()
            AdSdkManager.showReviewPrompt(activity)
            idle()
            // The review request fails asynchronously, so the test runs due tasks and then
            // advances the clock 5 s for the failure to arrive.
            mainLooper.idleFor(Duration.ofSeconds(5))
            val lines = ShadowLog.getLogsForTag(Logger.TAG).map { it.msg }
            // no Play Store here: the served library fails the request and the failure is logged
            assertTrue(lines.toString(), lines.any { it.startsWith("In-app review unavailable") })
        } finally {
            setField(AdSdkManager::class.java, "debugMode", false)
        }
    }

    @Test
    fun toastShowsMessageAndLoadingDialogShowsThenHides() {
        startBehindCheck()

        ToastUtil.showToast("saved")
        // The toast uses a custom view, and the text is set on its tv_toast view.
        val toastText = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast)
        assertEquals("saved", toastText.text.toString())

        // Both show and dismiss are posted to the main looper, so each takes effect only after
        // idle.
        AdSdkManager.scheduleShowLoadingDialog()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        AdSdkManager.scheduleDismissDialog()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun networkMonitorFollowsConnectivityChanges() {
        startBehindCheck()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        NetworkMonitor.registerNetworkCallback()
        // Robolectric's default network is connected, so registering the callback starts with
        // connected true.
        assertTrue(NetworkMonitor.connected)
        val network = cm.activeNetwork!!

        goOffline()
        // Both the connected flag and isNetworkConnected() are checked, so the lost callback must
        // update the flag, and the disconnected network info set above must be in place.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        assertFalse(NetworkMonitor.connected)
        assertFalse(NetworkMonitor.isNetworkConnected())

        // Connected network info is restored before onAvailable so that both checks below see the
        // network as up.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        assertTrue(NetworkMonitor.connected)
        assertTrue(NetworkMonitor.isNetworkConnected())
    }

    @Test
    fun advertisingIdAbsentWithoutPlayServicesAndLoadedFromPrefs() {
        startBehindCheck()
        setField(AdSdkManager::class.java, "debugMode", true)
        try {
            // Clears any cached id so the lookup below starts from null.
            AdIdStore.setAdvertisingId(null)
            ShadowLog.clear()
            AdIdStore.initialize(app)
            val deadline = System.currentTimeMillis() + 5000
            // Polls in real time, 20 ms at a time for up to 5 s, because idling the main looper
            // does not wait for the lookup.
            while (ShadowLog.getLogsForTag(Logger.TAG).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertTrue(ShadowLog.getLogsForTag(Logger.TAG).isNotEmpty())
            // Without Play Services the lookup logs its failure and leaves the id null.
            assertNull(AdIdStore.getAdvertisingId())
        } finally {
            setField(AdSdkManager::class.java, "debugMode", false)
        }

        // the prefs key is a hidden blank
        PrefsStore.getInstance().putString("", "stored-id")
        // loadAdvertisingId reads the stored value and also sets the value that getAdvertisingId
        // returns.
        assertEquals("stored-id", AdIdStore.loadAdvertisingId())
        assertNotNull(AdIdStore.getAdvertisingId())
    }

    /**
     * The attribution tests require sdkConfig to hold an attribution config with a token before
     * they call initAdjust.
     */
    private fun sdkConfig() = SDKConfig("key", null, SDKConfig.AjConfig("token", listOf(1L, 2L, 3L, 4L, 5L)), null, null)
}
