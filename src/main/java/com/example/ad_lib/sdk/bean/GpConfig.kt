package com.example.ad_lib.sdk.bean

/**
 * Google Play purchase settings: the product ids of each kind with their dollar prices, the
 * licence key purchases are verified with, and the Adjust event a purchase reports.
 */
class GpConfig(
    val isNeedPurchase: Boolean,
    val consumableIds: List<Product>?,
    val nonConsumableIds: List<Product>?,
    val subscribeIds: List<Product>?,
    val license_key: String?,
    val adjust_event_key: String?
) {
    /**
     * The price is kept as the configured text, not as a number.
     */
    class Product(val productId: String, val dollar_price: String)
}
