package config

import app.helper.ContextHolder
import app.helper.JsonHelper
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.SplashIdBean

/**
 * The ad strategy: which ad types serve each placement (type codes, see AdTypeCodes), the count
 * rules of interstitial, card and splash ads ([switch, first show after, interval, upper limit,
 * ...]), the native and splash ad units, the custom ad promotion weights and the log flag. The
 * default strategy ships in the assets.
 */
object RemoteConfig {
    private const val DEFAULT_CONFIG = "wsdk_ad_strategy.json"

    var interList: MutableList<Int>? = null
        private set
    var rvList: MutableList<Int>? = null
        private set
    var cardList: MutableList<Int>? = null
        private set
    var interConfig: MutableList<Int>? = null
        private set
    private var cardConfig: MutableList<Int>? = null
    private var splashConfig: MutableList<Int>? = null
    private var nativeIds: List<NativeIdBean>? = null
    private var splashIds: List<SplashIdBean>? = null
    private var promotionWeights: ArrayList<PromotionBean>? = null
    private var tls = 0

    /**
     * Field names are the JSON keys Gson maps, so renaming one leaves that value null, or 0 for
     * tls.
     */
    private class Strategy(
        val interList: MutableList<Int>?,
        val rvList: MutableList<Int>?,
        val cardList: MutableList<Int>?,
        val interConfig: MutableList<Int>?,
        val cardConfig: MutableList<Int>?,
        val splashConfig: MutableList<Int>?,
        val nativeIds: List<NativeIdBean>?,
        val splashIds: List<SplashIdBean>?,
        val promotionWeights: ArrayList<PromotionBean>?,
        val tls: Int
    )

    fun getCardConfig(): MutableList<Int>? = cardConfig

    fun getSplashConfig(): MutableList<Int>? = splashConfig

    fun getNativeIds(): List<NativeIdBean>? = nativeIds

    fun getSplashIds(): List<SplashIdBean>? = splashIds

    fun getPromotionWeights(): ArrayList<PromotionBean>? = promotionWeights

    fun getTls(): Int = tls

    /**
     * Reads the whole asset on the calling thread and throws if the file is missing.
     */
    fun loadDefaultConfig(): String =
        ContextHolder.context.assets.open(DEFAULT_CONFIG).bufferedReader().use { it.readText() }

    /** Loads the strategy. */
    fun fetch() {
        // An empty asset gives null here and leaves every value as it was.
        val strategy = JsonHelper.fromJson(loadDefaultConfig(), Strategy::class.java) ?: return
        // Every field is replaced together, so a key missing from the asset becomes null.
        interList = strategy.interList
        rvList = strategy.rvList
        cardList = strategy.cardList
        interConfig = strategy.interConfig
        cardConfig = strategy.cardConfig
        splashConfig = strategy.splashConfig
        nativeIds = strategy.nativeIds
        splashIds = strategy.splashIds
        promotionWeights = strategy.promotionWeights
        tls = strategy.tls
    }

    fun parseInterConfig(json: String) {
        // Replaces only interConfig; a text without that key, or an empty text, sets it to null.
        interConfig = JsonHelper.fromJson(json, Strategy::class.java)?.interConfig
    }
}
