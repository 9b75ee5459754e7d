package ad.custom

import ad.callback.AdCallback
import ads.core.AdSdkManager
import app.network.NetworkMonitor
import android.app.Activity
import com.example.ad_lib.ad.WCustomAdActivity
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.PromotionBean
import config.RemoteConfig
import strings.StringDecoder

/**
 * 自定义广告适配器
 */
class CustomAdProvider : ad.callback.AdAdapter() {

    var currentConfig: CustomAdConfig? = null

    override fun load(adUnitId: String?, callback: AdCallback?) {
        this.adUnitId = adUnitId
        this.callback = callback
        loadStartTime = System.currentTimeMillis()
        callback?.onAdLoaded()
        val adConfigs: List<CustomAdConfig>? = ClipboardUtil.getAdConfigs()
        val promotionBeans: ArrayList<PromotionBean>? = RemoteConfig.getPromotionWeights()
        if (adConfigs.isNullOrEmpty()) {
            callback?.onAdFailed(999999, StringDecoder.decode("", ""), elapsedSeconds(System.currentTimeMillis() - loadStartTime))
            return
        }
        var weightTotaly = 0.0
        val validConfigs = java.util.ArrayList<CustomAdConfig>()
        for (config in adConfigs) {
            if (promotionBeans.isNullOrEmpty()) {
                config.minRam = weightTotaly
                weightTotaly += config.weight
                config.maxRam = weightTotaly
                validConfigs.add(config)
            } else {
                for (bean in promotionBeans) {
                    if (bean.packName == config.packName) {
                        config.weight = bean.weight
                        config.minRam = weightTotaly
                        weightTotaly += config.weight
                        config.maxRam = weightTotaly
                        validConfigs.add(config)
                    }
                }
            }
        }
        // 若 promotionWeight 无匹配包名，回退到使用全部配置
        if (validConfigs.isEmpty()) {
            validConfigs.addAll(adConfigs)
        }
        weightTotaly = 0.0
        for (config in validConfigs) {
            config.minRam = weightTotaly
            weightTotaly += config.weight
            config.maxRam = weightTotaly
        }
        app.helper.Logger.log(StringDecoder.decode("", "") + weightTotaly)

        val num = java.util.Random().nextDouble() * weightTotaly
        app.helper.Logger.log(StringDecoder.decode("", "") + num)
        for (config in validConfigs) {
            if (num >= config.minRam && num < config.maxRam) {
                currentConfig = config
                app.helper.Logger.log(StringDecoder.decode("", "") + currentConfig)
                callback?.onAdProgress(this, elapsedSeconds(System.currentTimeMillis() - loadStartTime))
                break
            }
        }

    }


    override fun show(adKey: String) {
        if (!NetworkMonitor.connected) {
            destroy()
        }
        val act: Activity? = AdSdkManager.currentActivityRef.get()
        if (act != null && isReady()) {
            WCustomAdActivity.AdLauncher.start(act, adKey, this, currentConfig!!)
        } else {
            callback?.let {
                it.onAdShowFailed(999999, StringDecoder.decode("", ""))
            }
        }
    }

    // 以当前广告位和回调重新加载
    override fun destroy() {
        load(adUnitId, callback)
    }

    override fun isReady(): Boolean {
        return currentConfig != null
    }

}
