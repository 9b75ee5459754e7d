package com.example.ad_lib.sdk.models

import com.example.ad_lib.sdk.enums.SkuProductType

/**
 * A verified Play purchase of one product. The token is what acknowledging or consuming it takes.
 */
data class PurchaseInfo(
    val product: String,
    val skuProductType: SkuProductType,
    val originalJson: String,
    val purchaseToken: String,
    val isAcknowledged: Boolean,
    val quantity: Int,
    val productInfo: ProductInfo?
)
