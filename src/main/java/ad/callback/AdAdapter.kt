package ad.callback

import android.os.CountDownTimer
import app.helper.Logger
import app.helper.MainThreadRunner
import strings.StringDecoder
import kotlin.math.roundToInt

abstract class AdAdapter {
    var adUnitId: String? = null
    var callback: AdCallback? = null
    var loadStartTime: Long = 0L
    var state: AdState = AdState.IDLE
    private var timeoutTimer: AdTimeoutTimer? = null

    abstract fun destroy()

    abstract fun isReady(): Boolean

    abstract fun load(adUnitId: String?, callback: AdCallback?)

    abstract fun show(tag: String)

    // Removes the banner on screen; only banner adapters have one.
    open fun removeBanner() {
    }

    fun postStartTimer() {
        MainThreadRunner.post {
            startTimeoutTimer(this@AdAdapter)
        }
    }

    fun cancelTimer() {
        this.timeoutTimer?.cancel()
    }

    companion object {
        // Milliseconds to seconds, rounded to two decimals; negative values count as zero.
        fun elapsedSeconds(ms: Long): Float {
            var value = ms
            if (value < 0L) {
                value = 0L
            }
            return (value.toFloat() / 1000.0f * 100.0f).roundToInt().toFloat() / 100.0f
        }

        private fun startTimeoutTimer(adapter: AdAdapter) {
            adapter.timeoutTimer?.cancel()
            adapter.timeoutTimer = AdTimeoutTimer(adapter)
            adapter.timeoutTimer?.start()
        }
    }

    // Puts an adapter that is still loading after a minute back to idle.
    private class AdTimeoutTimer(
        private val adapter: AdAdapter
    ) : CountDownTimer(60000L, 1000L) {

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            if (this.adapter.state == AdState.LOADING) {
                Logger.logWithTag(
                    Logger.TAG,
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                this.adapter.state = AdState.IDLE
            }
        }
    }
}
