package ad.levelplay

import ad.callback.AdAdapter
import ad.callback.AdCallback
import ad.callback.AdState
import ads.core.AdSdkManager
import app.helper.Logger
import app.helper.MainThreadRunner
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import strings.StringDecoder

class InterstitialAdProvider : AdAdapter(), LevelPlayInterstitialListener {

    init {
        IronSource.setLevelPlayInterstitialListener(this)
    }

    override fun load(adUnitId: String?, callback: ad.callback.AdCallback?) {
        this.adUnitId = adUnitId
        this.callback = callback

        if (isReady()) {
            Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
            return
        }

        val currentState = state
        if (currentState == AdState.LOADING) {
            Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
            return
        }

        postStartTimer()
        state = AdState.LOADING
        loadStartTime = System.currentTimeMillis()

        val activity = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            MainThreadRunner.post { loadInterstitialAd() }
            callback?.onAdLoaded()
        } else {
            cancelTimer()
            state = AdState.IDLE
            callback?.onAdShowFailed(999999, StringDecoder.decode("", ""))
        }
    }

    override fun show(adKey: String) {
        if (isReady()) {
            IronSource.showInterstitial()
            return
        }
        callback?.onAdShowFailed(999999, StringDecoder.decode("", ""))
    }

    // 以当前广告位和回调重新加载
    override fun destroy() {
        load(adUnitId, callback)
    }

    override fun isReady(): Boolean {
        val ready = IronSource.isInterstitialReady()
        if (ready) state = AdState.LOADED
        return ready
    }

    override fun onAdReady(adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
        cancelTimer()
        state = AdState.LOADED
        callback?.onAdProgress(this, AdAdapter.elapsedSeconds(System.currentTimeMillis() - loadStartTime))
    }

    override fun onAdLoadFailed(error: com.ironsource.mediationsdk.logger.IronSourceError?) {
        cancelTimer()
        state = AdState.IDLE
        callback?.onAdFailed(error?.errorCode, error?.errorMessage,
            elapsedSeconds(System.currentTimeMillis() - loadStartTime))
    }

    override fun onAdShowSucceeded(adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
        cancelTimer()
        callback?.onAdStarted(StringDecoder.decode("", ""))
    }

    override fun onAdOpened(adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
        cancelTimer()
    }

    override fun onAdShowFailed(error: com.ironsource.mediationsdk.logger.IronSourceError?,
                                adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
        cancelTimer()
        state = AdState.IDLE
        callback?.onAdShowFailed(error?.errorCode, error?.errorMessage)
    }

    override fun onAdClicked(adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
        callback?.onAdClicked(StringDecoder.decode("", ""))
    }

    override fun onAdClosed(adInfo: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo) {
        cancelTimer()
        state = AdState.IDLE
        callback?.onAdSkipped(StringDecoder.decode("", ""))
        callback?.onAdVisibilityChanged(true, StringDecoder.decode("", ""))
    }

    companion object {
        private fun loadInterstitialAd() {
            IronSource.loadInterstitial()
        }
    }
}
