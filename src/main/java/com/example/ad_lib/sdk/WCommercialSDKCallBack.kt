/*
 * Implemented by the host app to receive the SDK's results. Each ad kind pairs a show event with a
 * failure that carries an optional message. Purchases report the fetched products, a success, the
 * lists of owned purchases or a failure.
 */
package com.example.ad_lib.sdk

import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * What the SDK reports to the host app. An ad type id of 0 means the failure came before an ad
 * type was chosen.
 */
interface WCommercialSDKCallBack {
    fun onAdjustCallBack(success: Boolean)

    fun onInterstitialShow(adTypeId: Int)

    /**
     * Only Kotlin callers can leave out adTypeId and get 0, because Java sees no default values on
     * interface methods.
     */
    fun onInterstitialShowFail(message: String?, adTypeId: Int = 0)

    fun onInterstitialClose(adTypeId: Int)

    fun onRewardVideoShow(adTypeId: Int)

    fun onRewardVideoShowFail(message: String?, adTypeId: Int = 0)

    fun onRewardVideoFinish(adTypeId: Int)

    fun onRewardVideoClose(adTypeId: Int)

    fun onBannerShow()

    fun onBannerShowFail(message: String?)

    fun onBannerRemoved()

    fun onCardAdShow()

    fun onCardAdShowFail(message: String?)

    fun onCardAdRemoved()

    fun onShareCallBack(success: Boolean, message: String?)

    fun onFCMTokenCallBack(success: Boolean, token: String?, message: String?)

    fun onProductsFetched(products: List<ProductInfo>)

    fun onPurchaseSuccess(purchase: PurchaseInfo)

    /**
     * productType tells which owned-purchase query produced the list.
     */
    fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>)

    /**
     * errorType is a plain String here, not the ErrorType enum.
     */
    fun onPurchaseFail(productId: String, code: Int, errorType: String, message: String?)
}
