package com.example.ad_lib.sdk.enums

/** The configured id list a product belongs to. */
enum class SkuProductType {
    /**
     * Matches GpConfig's consumableIds, nonConsumableIds and subscribeIds lists, in that order.
     */
    CONSUMABLE,
    NON_CONSUMABLE,
    SUBSCRIPTION
}
