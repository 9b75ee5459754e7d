package com.example.ad_lib.sdk.bean

/**
 * The SDK config the host app ships: app key, extra licence names, Adjust, ThinkingData and
 * Google Play purchase settings.
 */
class SDKConfig(
    val appKey: String,
    val fool: List<String>?,
    val ajConfig: AjConfig,
    val thConfig: ThinkingConfig?,
    val gpConfig: GpConfig?
) {
    /** Adjust app token and the five numbers of its app secret. */
    class AjConfig(val token: String, val key: List<Long>)
}
