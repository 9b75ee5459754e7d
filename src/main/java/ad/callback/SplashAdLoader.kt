package ad.callback

import ads.core.AdConfigLoader
import ads.core.AdSdkManager
import ads.core.BannerSettings
import app.helper.AdLog
import app.text.StringTable.StringDecoder
import android.os.CountDownTimer
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.AdConfigBean

class SplashAdLoader constructor(
    private val placementId: String,
    private var adTag: String,
    private val config: AdConfigBean?
) {
    private var adapter: AdAdapter? = null
    private var callback: AdCallback? = null
    private var loading: Boolean = false
    private var timedOut: Boolean = false
    private var timer: SplashTimer? = null
    private var loadDuration: Double = 0.0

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

    private fun cancelTimer() {
        this.timer?.cancel()
    }

    private fun stopLoading() {
        this.loading = false
    }

    fun scheduleTimeout() {
        AdLog.MainThreadRunner.post {
            this@SplashAdLoader.restartTimer()
        }
    }

    fun setAdTag(tag: String) {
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

    fun loadSplash(callback: AdConfigLoader, autoShow: Boolean) {
        this.loading = autoShow
        this.callback = callback
        val businessLine = config?.business
        
        if (businessLine == null) {
            if (autoShow) {
                callback.onAdShowFailed(999999, StringDecoder.decode("", ""), adTag)
            } else {
                callback.onAdFailed(999999, StringDecoder.decode("", ""))
            }
            AdLog.Logger.log(StringDecoder.decode("", ""))
            return
        }

        val unitId = config?.adPosition
        val network = BannerSettings.getAdNetworks()[businessLine] as AdNetwork?
        
        if (network == null) {
            if (autoShow) {
                callback.onAdShowFailed(999999, StringDecoder.decode("", "") + businessLine, adTag)
            } else {
                callback.onAdFailed(999999, StringDecoder.decode("", "") + businessLine)
            }
            AdLog.Logger.log(StringDecoder.decode("", "") + businessLine)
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
    private class SplashTimer(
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
