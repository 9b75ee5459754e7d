package app.billing

import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/** What a [BillingClient] reports. Every call is made on the main thread. */
interface BillingListener {
    /** Details of the configured products of one type: "inapp" or "subs". */
    fun onProductInfoFetched(productType: String, productInfos: List<ProductInfo>)

    /** A new purchase, verified and (as configured) acknowledged or consumed. */
    fun onPurchased(data: PurchaseInfo)

    /** The verified purchases the account already owns, for one product type. */
    fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>)

    /** All owned purchases, once every type has been fetched. */
    fun onPurchasesLoaded(purchases: List<PurchaseInfo>)

    /** An owned purchase that was not acknowledged yet and has now been. */
    fun onPurchaseConfirmed(data: PurchaseInfo)

    /**
     * Reports the failed step of [bc] with its error type, Play Billing response code and debug
     * message; no purchase data comes with it.
     */
    fun onBillingError(bc: BillingClient, response: BillingResponse)
}
