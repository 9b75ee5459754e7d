package ad.callback

import ads.core.AdEventReporter
import ads.core.AdSdkManager
import ads.core.AdDispatcher
import app.helper.Logger
import app.helper.MainThreadRunner
import strings.StringDecoder
import android.os.CountDownTimer
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.AdConfigBean

class SplashAdLoader constructor(
    val placementId: String,
    adTag: String,
    private val config: AdConfigBean?
) {
    var adTag: String = adTag
        private set
    var adapter: AdAdapter? = null
    private var callback: AdCallback? = null
    var loading: Boolean = false
    var timedOut: Boolean = false
    var timer: SplashTimer? = null
    var loadDuration: Double = 0.0

    fun restartTimer() {
        this.timedOut = false
        this.timer?.cancel()
        this.timer = SplashAdLoader.SplashTimer(this)
        this.timer?.start()
    }

    val isAdapterReady: Boolean
        get() {
            val currentAdapter = this.adapter
            return currentAdapter != null && currentAdapter.isReady()
        }

    fun markTimedOut() {
        this.timedOut = true
    }

    fun cancelTimer() {
        this.timer?.cancel()
    }

    fun stopLoading() {
        this.loading = false
    }

    fun scheduleTimeout() {
        MainThreadRunner.post {
            this@SplashAdLoader.restartTimer()
        }
    }

    fun showAd(tag: String) {
        adTag = tag
        if (this.isAdapterReady) {
            stopLoading()
            cancelTimer()
            adapter?.show(tag)
        } else {
            scheduleTimeout()
            this.loading = true
            adapter?.destroy()
        }
    }

    fun loadSplash(callback: AdEventReporter, autoShow: Boolean) {
        this.loading = autoShow
        this.callback = callback
        val businessLine = config?.business
        
        if (businessLine == null) {
            if (autoShow) {
                callback.onAdShowFailed(999999, StringDecoder.decode("", ""), adTag)
            } else {
                callback.onAdFailed(999999, StringDecoder.decode("", ""))
            }
            Logger.log(StringDecoder.decode("", ""))
            return
        }

        val unitId = config?.adPosition
        val network = AdDispatcher.getHandlers()[businessLine]
        
        if (network == null) {
            if (autoShow) {
                callback.onAdShowFailed(999999, StringDecoder.decode("", "") + businessLine, adTag)
            } else {
                callback.onAdFailed(999999, StringDecoder.decode("", "") + businessLine)
            }
            Logger.log(StringDecoder.decode("", "") + businessLine)
            return
        }

        this.adapter = network.adapterFor(placementId)
        val listener = LoggingAdListener(businessLine, this, callback)
        if (autoShow) {
            scheduleTimeout()
        }
        val loaderAdapter = this.adapter
        loaderAdapter?.load(unitId!!, listener)
    }

    // Fails the pending splash ad when nothing was shown within ten seconds.
    class SplashTimer(
        private val loader: SplashAdLoader
    ) : CountDownTimer(10000L, 1000L) {

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            this.loader.stopLoading()
            this.loader.markTimedOut()
            this.loader.callback?.onAdShowFailed(
                999999,
                StringDecoder.decode(
                    "",
                    ""
                ),
                this.loader.adTag
            )
            AdSdkManager.scheduleDismissDialog()
            if (this.loader.adTag == StringDecoder.decode(
                    "",
                    ""
                )
            ) {
                SplashManager.showSplashAd(
                    true,
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
            }
        }
    }
}
