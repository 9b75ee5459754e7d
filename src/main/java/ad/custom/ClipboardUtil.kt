/*
 * Caches the custom-ad list parsed from a bundled asset, and reads the first clipboard item as
 * text. Both go through ContextHolder, so its initialize must run first. getAdConfigs stays null
 * until refresh runs.
 */
package ad.custom

import android.content.ClipboardManager
import app.helper.ContextHolder
import app.helper.JsonHelper
import com.example.ad_lib.sdk.bean.CustomAdConfig

/**
 * The custom ads that ship with the SDK, and the clipboard text the sponsor button opens.
 */
object ClipboardUtil {
    private const val CUSTOM_ADS = "wsdk_custom_ads.json"
    private var adConfigs: List<CustomAdConfig>? = null

    fun refresh() {
        // assets.open throws if the asset is missing.
        val json = ContextHolder.context.assets.open(CUSTOM_ADS).bufferedReader().use { it.readText() }
        adConfigs = JsonHelper.fromJson(json, Array<CustomAdConfig>::class.java)?.toList()
    }

    fun getAdConfigs(): List<CustomAdConfig>? = adConfigs

    fun clipboardText(): String? {
        val clip = ContextHolder.context.getSystemService(ClipboardManager::class.java)?.primaryClip
        if (clip == null || clip.itemCount == 0) return null
        // coerceToText also turns URI and intent items into text.
        return clip.getItemAt(0).coerceToText(ContextHolder.context)?.toString()
    }
}
