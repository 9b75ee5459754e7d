package com.example.ad_lib.sdk.models

import com.android.billingclient.api.ProductDetails
import com.example.ad_lib.sdk.enums.SkuProductType

/**
 * A configured product and, once Play has answered for it, its details. Without details the
 * price fields are null.
 */
data class ProductInfo(
    val product: String,
    val skuProductType: SkuProductType,
    val productDetails: ProductDetails? = null
) {
    /**
     * This is null without details, and also for a one-time product, which has no subscription
     * offers.
     */
    val subscriptionOfferDetails: List<ProductDetails.SubscriptionOfferDetails>?
        get() = productDetails?.subscriptionOfferDetails

    /**
     * This is null without details, and also for a subscription.
     */
    val oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails?
        get() = productDetails?.oneTimePurchaseOfferDetails
}
