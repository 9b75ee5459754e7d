package ad.callback

import ads.core.AdEventReporter
import ads.core.AdSdkManager
import ads.core.AdTypeCodes
import app.helper.AnalyticsTracker
import app.helper.EventType
import app.helper.Logger
import app.helper.MainThreadRunner
import app.helper.PrefsStore
import strings.StringDecoder
import com.example.ad_lib.ad.SplashManager
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * Handles one SplashAdLoader's events: it logs each one with the tag, placement and ad unit,
 * updates the session, and forwards the event to the delegate, which may be null.
 */
class LoggingAdListener(
    private val tag: String,
    private val session: SplashAdLoader,
    delegate: AdEventReporter?
) : AdCallback {

    /**
     * Held as a plain AdCallback, although the constructor takes the concrete AdEventReporter.
     */
    private val delegate: AdCallback? = delegate

    override fun onAdLoaded() {
        Logger.logWithTag(
            Logger.TAG,
            "$tag ${session.placementId} ${session.adapter?.adUnitId}${StringDecoder.decode("a/jXpgwaVpk41MO4AFRchAf1w7E=\n", "S5qi1WV0M+o=\n")}"
        )
        delegate?.onAdLoaded()
    }

    override fun onAdClicked(adName: String?) {
        Logger.logWithTag(
            Logger.TAG,
            "$tag ${session.placementId} ${session.adapter?.adUnitId}${StringDecoder.decode("IT7Z/xZBh8Q=\n", "AVG3vHoo5K8=\n")}"
        )
        delegate?.onAdClicked(session.adTag)
    }

    override fun onAdStarted(adName: String?) {
        Logger.log("$tag ${session.placementId} ${session.adapter?.adUnitId}${StringDecoder.decode("C8/2fltPYg==\n", "K6CYLTMgFZc=\n")}")
        delegate?.onAdStarted(session.adTag)

        // A start under these tags bumps a stored show counter: the stored count plus one is
        // written back, so 4 becomes 5.
        when (session.adTag) {
            StringDecoder.decode("", "") -> {
                val prefs = PrefsStore.getInstance()
                val counter = prefs.getInt(PrefsStore.interCountKey) + 1
                PrefsStore.getInstance().putInt(counter, PrefsStore.interCountKey)
                Logger.log(StringDecoder.decode("", "") + counter)
            }
            StringDecoder.decode("", "") -> {
                val prefs = PrefsStore.getInstance()
                val counter = prefs.getInt(PrefsStore.rewardCountKey) + 1
                PrefsStore.getInstance().putInt(counter, PrefsStore.rewardCountKey)
                Logger.log(StringDecoder.decode("", "") + counter)
            }
        }

        // For these two placements the dialog is scheduled to dismiss and fullScreenShowing is
        // set. onAdVisibilityChanged clears the flag again for the same two.
        if (StringDecoder.decode("", "") == session.placementId ||
            StringDecoder.decode("", "") == session.placementId
        ) {
            AdSdkManager.scheduleDismissDialog()
            SplashManager.fullScreenShowing = true
        }
    }

    override fun onAdProgress(adapter: AdAdapter?, progress: Float?) {
        Logger.logWithTag(
            Logger.TAG,
            "$tag ${session.placementId} ${session.adapter?.adUnitId}${StringDecoder.decode("2VsVdqk2Yg+YUD1ZrDZaRpRRQRA=\n", "+TR7MMBaDi8=\n")}$progress${StringDecoder.decode("SFE=\n", "aCIDflfYptw=\n")}"
        )
        // A loaded ad resets the failure count, so the next failure backs off from 2 seconds
        // again.
        session.loadDuration = 0.0
        session.adapter = adapter
        delegate?.onAdProgress(adapter, progress)
        // The ad is shown at once only while the session is loading and has not timed out.
        // Otherwise the adapter is kept for a later showAd.
        if (session.loading && !session.timedOut) {
            session.showAd(session.adTag)
        }
    }

    override fun onAdFailed(code: Int?, message: String?, errorCode: Float?) {
        Logger.log(
            "$tag ${session.placementId} ${session.adapter?.adUnitId}${StringDecoder.decode("jc64lwfOhRHMyLq0CoKMJd/OpJIBxoxtjQ==\n", "raHW0W6i6Vc=\n")}$code${StringDecoder.decode("T7hFStvj\n", "b9U2LeHDP3k=\n")}$message"
        )

        // During a load, a failure is also a show failure: the host callback hears of it, the
        // dialog is dismissed, and loading stops.
        if (session.loading) {
            when (session.adTag) {
                StringDecoder.decode("", "") -> {
                    AdSdkManager.getCommercialCallback()?.onBannerShowFail(message)
                    AdSdkManager.scheduleDismissDialog()
                }
                StringDecoder.decode("", "") -> {
                    AdSdkManager.getCommercialCallback()?.onRewardVideoShowFail(
                        message,
                        AdTypeCodes.toAdTypeId(session.placementId)
                    )
                    AdSdkManager.scheduleDismissDialog()
                    AnalyticsTracker.trackRewardedEvent(
                        EventType.AD_ERROR,
                        0.0f,
                        999999,
                        message
                    )
                }
                StringDecoder.decode("", "") -> {
                    AdSdkManager.getCommercialCallback()?.onInterstitialShowFail(
                        message,
                        AdTypeCodes.toAdTypeId(session.placementId)
                    )
                    AdSdkManager.scheduleDismissDialog()
                    AnalyticsTracker.trackInterstitialEvent(
                        EventType.AD_ERROR,
                        0.0f,
                        999999,
                        message
                    )
                }
            }
            session.stopLoading()
        }

        if (StringDecoder.decode("", "") != session.placementId) {
            // loadDuration counts failures since the last load. The first failure waits 2 s, the
            // third waits 8 s, and the sixth and every later one wait 64 s.
            session.loadDuration += 1.0
            // Exponential backoff: 2^n seconds, capped at 2^6
            val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, session.loadDuration)).toLong())
            Logger.log(
                "$tag ${session.placementId} ${session.adapter?.adUnitId}${StringDecoder.decode("tC6DrBFe+/TgOYuoFwc=\n", "lFzm2GMnuoA=\n")}${session.loadDuration}${StringDecoder.decode("Zjkz3HkQg/oqMT/DIkk=\n", "Rl1WsBhpzpM=\n")}${retryDelay} "
            )
            // The adapter is read when the delay ends, so the one destroyed is whichever the
            // session holds at that moment.
            MainThreadRunner.handler.postDelayed({
                session.adapter?.destroy()
            }, retryDelay)
        }

        // The timer is cancelled on every failure, whether or not a retry was scheduled.
        session.cancelTimer()
        delegate?.onAdFailed(code, message)
    }

    override fun onAdShowFailed(result: Int?, message: String?, logId: String?) {
        Logger.logWithTag(
            Logger.TAG,
            "$tag ${session.placementId} ${session.adapter?.adUnitId}${StringDecoder.decode("66lzHIjcmWyqr3EqhJOLWLmpbwyP14sQ6w==\n", "y8YdT+Cz7io=\n")}$result${StringDecoder.decode("nD+lB7+C\n", "vFLWYIWiRz4=\n")}$message"
        )
        // A failed show ends this adapter. The delegate receives only the ad tag, so code and
        // message do not reach it.
        session.timer?.cancel()
        session.adapter?.destroy()
        delegate?.onAdShowFailed(logId = session.adTag)
    }

    override fun onAdVisibilityChanged(hasClick: Boolean, positionId: String?) {
        Logger.log("$tag ${session.placementId} ${session.adapter?.adUnitId}${StringDecoder.decode("VLb/aSY9Z1Y=\n", "dNmRKkpSFDM=\n")}")
        // A close ends the ad: the timer is cancelled and the adapter destroyed. The delegate then
        // receives the tag in place of positionId.
        session.cancelTimer()
        session.adapter?.destroy()
        delegate?.onAdVisibilityChanged(hasClick, session.adTag)

        // Clears the flag that onAdStarted set for the same two placements.
        if (StringDecoder.decode("", "") == session.placementId ||
            StringDecoder.decode("", "") == session.placementId
        ) {
            SplashManager.fullScreenShowing = false
        }
    }

    override fun onAdSkipped(adName: String?) {
        Logger.logWithTag(
            Logger.TAG,
            "$tag ${session.placementId} ${session.adapter?.adUnitId}${StringDecoder.decode("ji+YypLDXkjLNJPt\n", "rkD2if2uLiQ=\n")}"
        )
        delegate?.onAdSkipped(session.adTag)
    }
}
