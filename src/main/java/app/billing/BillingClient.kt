/*
 * Builder setters store the product id lists and flags, and build creates the Play client with
 * this object as its purchase listener, then connects. After a successful setup it queries details
 * for in-app ids, then subscription ids, and restores owned purchases if asked. Every purchase
 * goes through the signature check, then settle, which consumes, acknowledges or reports it. The
 * details map is shared by fetching, launching and toInfo. Every failure ends up in
 * listener.onBillingError.
 */
package app.billing

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ConnectionState
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import com.android.billingclient.api.BillingClient as PlayBillingClient

/**
 * Google Play purchases of the configured product ids, on the Play Billing library. Configure it
 * with the builder calls, then [build] connects. Every library answer is handled on the main
 * thread, posted, so a listener set right after [build] sees everything; a launch reports its
 * errors at once.
 */
class BillingClient(private val app: Application, private val licenseKey: String?) : PurchasesUpdatedListener {

    /**
     * Every library answer is posted through this main-looper handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * These id lists decide both what is queried and how skuType classifies a product.
     */
    private var consumableIds: List<String> = emptyList()
    private var nonConsumableIds: List<String> = emptyList()
    private var subscribeIds: List<String> = emptyList()
    /**
     * These flags are read when each answer is handled, not at build.
     */
    private var autoAcknowledge = false
    private var consume = false
    private var autoRestore = false
    /**
     * While null, every report is dropped.
     */
    private var listener: BillingListener? = null
    /**
     * Set only by build; reconnect and launch check it, and the other paths assume build ran.
     */
    private lateinit var client: PlayBillingClient

    /** Whether the last setup succeeded; a disconnect is reported only after one that did. */
    private var connected = false

    /** Product details Play has answered with, by product id. */
    private val details = HashMap<String, ProductDetails>()

    /**
     * toList copies the list, so later changes to the caller's list do not reach here.
     */
    fun setConsumableIds(ids: List<String>) = apply { consumableIds = ids.toList() }

    fun setNonConsumableIds(ids: List<String>) = apply { nonConsumableIds = ids.toList() }

    fun setSubscribeIds(ids: List<String>) = apply { subscribeIds = ids.toList() }

    /** Unacknowledged non-consumables and subscriptions are acknowledged. */
    fun enableAutoAcknowledge() = apply { autoAcknowledge = true }

    /** Consumables are consumed, and reported only once consumed. */
    fun enableConsume() = apply { consume = true }

    /** Owned purchases are fetched on every connection. */
    fun enableAutoRestore() = apply { autoRestore = true }

    /**
     * Call the setters first; build connects at once.
     */
    fun build(): BillingClient {
        client = PlayBillingClient.newBuilder(app)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        connect()
        return this
    }

    fun setListener(listener: BillingListener) {
        this.listener = listener
    }

    /** Starts connecting again unless connected or already connecting. */
    fun reconnect() {
        // CONNECTING and CONNECTED are left alone; a CLOSED client is not restarted either.
        if (::client.isInitialized && client.connectionState == ConnectionState.DISCONNECTED) connect()
    }

    fun launchPurchase(activity: Activity, productId: String) = launch(activity, productId, INAPP)

    fun launchSubscription(activity: Activity, productId: String) = launch(activity, productId, SUBS)

    private fun connect() {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) = post {
                // Records the setup outcome; the disconnect handler reads it.
                connected = result.responseCode == BillingResponseCode.OK
                // error returns Unit, so this reports the failure and leaves the block in one
                // step.
                if (!connected) return@post error(result)
                // One INAPP query covers consumables and non-consumables alike.
                fetchProducts(INAPP, consumableIds + nonConsumableIds)
                fetchProducts(SUBS, subscribeIds)
                if (autoRestore) restore()
            }

            override fun onBillingServiceDisconnected() = post {
                // A disconnect after a failed setup is not reported again, since the setup error
                // already was.
                if (!connected) return@post
                connected = false
                error(ErrorType.CLIENT_DISCONNECTED, BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected")
            }
        })
    }

    /**
     * Non-OK results, USER_CANCELED included, are mapped to an ErrorType by errorType.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) = post {
        if (result.responseCode != BillingResponseCode.OK) return@post error(result)
        // A null list reports nothing.
        purchases?.forEach { p ->
            val id = p.products.firstOrNull() ?: return@forEach
            // The && short-circuit means pending purchases are skipped without a signature check,
            // so they raise no signature error.
            if (p.purchaseState == Purchase.PurchaseState.PURCHASED && verified(p)) {
                // The type comes from cached details, or INAPP when none are cached. Example: id
                // "x" is listed only in subscribeIds and has no cached details; it is passed as
                // INAPP, but skuType still returns SUBSCRIPTION because "x" is in subscribeIds.
                settle(toInfo(p, details[id]?.productType ?: INAPP), false)
            }
        }
    }

    private fun fetchProducts(type: String, ids: List<String>) {
        // An empty id list reports an empty result without querying Play.
        if (ids.isEmpty()) {
            listener?.onProductInfoFetched(type, emptyList())
            return
        }
        queryDetails(type, ids) { result, list ->
            if (result.responseCode == BillingResponseCode.OK) {
                // Only products Play returned are listed; unknown ids are simply absent.
                listener?.onProductInfoFetched(type, list.map { ProductInfo(it.productId, skuType(it.productId, type), it) })
            } else {
                // Failures here always use BILLING_ERROR rather than errorType's mapping.
                error(ErrorType.BILLING_ERROR, result.responseCode, result.debugMessage)
            }
        }
    }

    private fun queryDetails(type: String, ids: List<String>, done: (BillingResult, List<ProductDetails>) -> Unit) {
        // distinct drops an id listed twice, for example in both the consumable and non-consumable
        // lists.
        val products = ids.distinct().map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        client.queryProductDetailsAsync(params) { result, list ->
            post {
                // The cache is filled before done runs, so the callback and later launches see the
                // new details.
                list.forEach { details[it.productId] = it }
                done(result, list)
            }
        }
    }

    /** Fetches owned in-app purchases, then subscriptions, then reports them all. */
    private fun restore() {
        // Nested so onPurchasesLoaded gets both lists; a failed INAPP query still moves on with an
        // empty list.
        queryPurchases(INAPP) { inapp ->
            queryPurchases(SUBS) { subs -> listener?.onPurchasesLoaded(inapp + subs) }
        }
    }

    private fun queryPurchases(type: String, done: (List<PurchaseInfo>) -> Unit) {
        val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
        client.queryPurchasesAsync(params) { result, purchases ->
            post {
                if (result.responseCode != BillingResponseCode.OK) {
                    // The error is reported and done still runs with an empty list, so restore
                    // always reaches its final report.
                    error(ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, result.responseCode, result.debugMessage)
                    done(emptyList())
                    return@post
                }
                val infos = purchases
                    .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && it.products.isNotEmpty() && verified(it) }
                    .map { toInfo(it, type) }
                // The per-type report comes before any settling.
                listener?.onPurchasedProductsFetched(if (type == SUBS) ProductType.SUBS else ProductType.INAPP, infos)
                // owned=true: consumables are consumed and then reported, unacknowledged ones are
                // acknowledged and confirmed, and the rest get nothing further.
                infos.forEach { settle(it, true) }
                done(infos)
            }
        }
    }

    /**
     * Consumes or acknowledges a verified purchase as configured. A new purchase is reported through
     * onPurchased once that has worked; an owned one that needed acknowledging through
     * onPurchaseConfirmed, and an owned consumable through onPurchased once consumed.
     */
    private fun settle(info: PurchaseInfo, owned: Boolean) {
        val token = info.purchaseToken
        // With consume off, a consumable falls through to the last branch.
        if (info.skuProductType == SkuProductType.CONSUMABLE && consume) {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { result, _ ->
                post {
                    // A consumed owned purchase is reported as onPurchased, like a new one.
                    if (result.responseCode == BillingResponseCode.OK) listener?.onPurchased(info)
                    else error(ErrorType.CONSUME_ERROR, result.responseCode, result.debugMessage)
                }
            }
        } else if (info.skuProductType != SkuProductType.CONSUMABLE && autoAcknowledge && !info.isAcknowledged) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) { result ->
                post {
                    if (result.responseCode != BillingResponseCode.OK) {
                        return@post error(ErrorType.ACKNOWLEDGE_ERROR, result.responseCode, result.debugMessage)
                    }
                    // copy marks the reported info as acknowledged; the info that came in is left
                    // as it was.
                    val acknowledged = info.copy(isAcknowledged = true)
                    if (owned) listener?.onPurchaseConfirmed(acknowledged) else listener?.onPurchased(acknowledged)
                }
            }
        } else if (!owned) {
            listener?.onPurchased(info)
        }
    }

    /** A purchase that fails the licence-key signature check is reported as an error instead. */
    private fun verified(p: Purchase): Boolean {
        val ok = SignatureVerifier.verify(licenseKey, p.originalJson, p.signature)
        // The error names the purchase's products; the caller then skips the purchase.
        if (!ok) error(ErrorType.ERROR, BillingResponseCode.ERROR, "Purchase signature not verified: " + p.products)
        return ok
    }

    private fun toInfo(p: Purchase, type: String): PurchaseInfo {
        // first() relies on the callers: queryPurchases filters out empty product lists and
        // onPurchasesUpdated skips them.
        val id = p.products.first()
        val sku = skuType(id, type)
        return PurchaseInfo(
            id, sku, p.originalJson, p.purchaseToken, p.isAcknowledged, p.quantity,
            details[id]?.let { ProductInfo(id, sku, it) }
        )
    }

    /**
     * Order decides ties: an id in both consumableIds and nonConsumableIds counts as CONSUMABLE.
     * Unlisted ids are SUBSCRIPTION under SUBS and NON_CONSUMABLE otherwise.
     */
    private fun skuType(id: String, type: String) = when {
        id in consumableIds -> SkuProductType.CONSUMABLE
        id in nonConsumableIds -> SkuProductType.NON_CONSUMABLE
        id in subscribeIds || type == SUBS -> SkuProductType.SUBSCRIPTION
        else -> SkuProductType.NON_CONSUMABLE
    }

    private fun launch(activity: Activity, productId: String, type: String) {
        if (!::client.isInitialized || !client.isReady) {
            return error(ErrorType.CLIENT_NOT_READY, BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not ready")
        }
        // The id must be configured for the flow's type, so a subscription id passed to
        // launchPurchase ends in PRODUCT_NOT_EXIST.
        val ids = if (type == SUBS) subscribeIds else consumableIds + nonConsumableIds
        if (productId !in ids) return notExist(productId)
        // Cached details start the flow at once; otherwise a query runs and the flow starts from
        // its posted answer.
        details[productId]?.let { return startFlow(activity, it) }
        queryDetails(type, listOf(productId)) { result, list ->
            val found = list.firstOrNull { it.productId == productId }
            when {
                result.responseCode != BillingResponseCode.OK -> error(result)
                found == null -> notExist(productId)
                else -> startFlow(activity, found)
            }
        }
    }

    private fun startFlow(activity: Activity, product: ProductDetails) {
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product)
        if (product.productType == SUBS) {
            // Only the first offer is used; a subscription with no offers is reported as
            // PRODUCT_NOT_EXIST.
            val offer = product.subscriptionOfferDetails?.firstOrNull() ?: return notExist(product.productId)
            params.setOfferToken(offer.offerToken)
        }
        val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build()
        // This result only says whether the flow started; the purchase outcome arrives in
        // onPurchasesUpdated.
        val result = client.launchBillingFlow(activity, flow)
        if (result.responseCode != BillingResponseCode.OK) error(result)
    }

    /**
     * The type is PRODUCT_NOT_EXIST while the code is ITEM_UNAVAILABLE.
     */
    private fun notExist(productId: String) =
        error(ErrorType.PRODUCT_NOT_EXIST, BillingResponseCode.ITEM_UNAVAILABLE, "Product not available: $productId")

    private fun error(result: BillingResult) = error(errorType(result.responseCode), result.responseCode, result.debugMessage)

    /**
     * Every error path ends here; with no listener, the error is dropped.
     */
    private fun error(type: ErrorType, code: Int, message: String) {
        listener?.onBillingError(this, BillingResponse(type, code, message))
    }

    /**
     * Example: NETWORK_ERROR and SERVICE_UNAVAILABLE both map to SERVICE_UNAVAILABLE; an unlisted
     * code such as ERROR maps to ERROR.
     */
    private fun errorType(code: Int) = when (code) {
        BillingResponseCode.USER_CANCELED -> ErrorType.USER_CANCELED
        BillingResponseCode.SERVICE_UNAVAILABLE,
        BillingResponseCode.NETWORK_ERROR -> ErrorType.SERVICE_UNAVAILABLE
        BillingResponseCode.BILLING_UNAVAILABLE,
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> ErrorType.BILLING_UNAVAILABLE
        BillingResponseCode.ITEM_UNAVAILABLE -> ErrorType.ITEM_UNAVAILABLE
        BillingResponseCode.DEVELOPER_ERROR -> ErrorType.DEVELOPER_ERROR
        BillingResponseCode.ITEM_ALREADY_OWNED -> ErrorType.ITEM_ALREADY_OWNED
        BillingResponseCode.ITEM_NOT_OWNED -> ErrorType.ITEM_NOT_OWNED
        BillingResponseCode.SERVICE_DISCONNECTED -> ErrorType.CLIENT_DISCONNECTED
        else -> ErrorType.ERROR
    }

    /**
     * Even calls made on the main thread are queued, never run inline.
     */
    private fun post(action: () -> Unit) {
        handler.post(action)
    }
}
