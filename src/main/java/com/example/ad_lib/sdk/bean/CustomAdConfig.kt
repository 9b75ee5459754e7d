package com.example.ad_lib.sdk.bean

/**
 * A custom (house) ad promoting an app. [minRam] and [maxRam] bound its share of the weighted
 * random choice.
 */
data class CustomAdConfig(
    val packName: String,
    val appName: String,
    val adDescription: String,
    val bannerUrl: String,
    val appIconUrl: String,
    val deepLink: String,
    var weight: Double
) {
    /**
     * These are declared in the body, so equals, hashCode and copy leave them out.
     */
    var minRam: Double = 0.0
    var maxRam: Double = 0.0
}
