package app.billing

import ads.core.AdSdkManager
import app.helper.AnalyticsTracker
import app.helper.Logger
import app.helper.ToastUtil
import app.helper.PrefsStore
import strings.StringDecoder
import android.app.Activity
import android.app.Application
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * Process-wide singleton holding billing state. Callbacks mutate these lists with no locking, so
 * every access is assumed to come from the thread the billing listener uses.
 */
object BillingManager {

    /**
     * Set only at the end of a full initialize, after the client is built and the listener
     * attached. purchase, subscribe and reconnectBilling check it before touching billingClient.
     */
    private var initialized = false
    private lateinit var billingClient: BillingClient

    /**
     * Non-consumables reported through onPurchased, plus acknowledged INAPP purchases from
     * onPurchasedProductsFetched.
     */
    private val products = mutableListOf<PurchaseInfo>()
    /**
     * Subscriptions seen in this process. hasPurchased answers only from this list.
     */
    private val subscriptions = mutableListOf<PurchaseInfo>()
    /**
     * Product details gathered across both product-type fetches. These are handed to the callback
     * together once both fetches have reported.
     */
    private val nonConsumables = mutableListOf<ProductInfo>()
    /**
     * Maps product id to the configured dollar price, trimmed. Keys are the ids as configured,
     * before trimming, while the lists passed to the client hold trimmed ids.
     */
    val prices = HashMap<String, String>()
    /**
     * Records which of the two product-type fetches has completed. The callback fires only when
     * both entries are true.
     */
    private val fetchStatus = HashMap<String, Boolean>()
    /**
     * The product of the last purchase or subscription launch. Error callbacks use it to tell
     * which product failed.
     */
    private var currentProductId: String? = null

    /**
     * A null config or a config without purchases enabled leaves the manager uninitialized. A
     * later call can still initialize it. Repeat calls after success do nothing.
     */
    fun initialize(app: Application, config: GpConfig?) {
        if (config == null) {
            Logger.logWithTag(
                StringDecoder.decode("DZlScoeCngUgnlB7jZiWNA==\n", "T/A+Hu7s+UY=\n"),
                StringDecoder.decode("UVUJL/tmdNp3Q4HzBOSKIfCm660dosEmud/s4HKnlV6in0po8HPNM5vd2+Zzu57YY1YK\n", "FjpmSJcDJLY=\n")
            )
            return
        }
        if (initialized) return

        if (!config.isNeedPurchase) {
            Logger.logWithTag(
                StringDecoder.decode("qN7L0k2T0RWF2cnbR4nZJA==\n", "6renviT9tlY=\n"),
                StringDecoder.decode("ss1PbiJx4Iz0hlIKalSH//zjDwEGILO6td5mYztF4IPyh2IaZm+M8tb0AigmLq+2v/99\n", "WmLqh4PIBxc=\n")
            )
            return
        }

        // The three id groups are passed to the client separately. A missing group in the config
        // gives an empty list, not null.
        val consume = ArrayList<String>()
        config.consumableIds?.forEach {
            prices[it.productId] = it.dollar_price.trim()
            consume.add(it.productId.trim())
        }
        val noConsume = ArrayList<String>()
        config.nonConsumableIds?.forEach {
            prices[it.productId] = it.dollar_price.trim()
            noConsume.add(it.productId.trim())
        }
        val subs = ArrayList<String>()
        config.subscribeIds?.forEach {
            prices[it.productId] = it.dollar_price.trim()
            subs.add(it.productId.trim())
        }

        // The builder enables auto-acknowledge, consume and auto-restore, so restored and
        // acknowledged purchases come back through the listener set below.
        billingClient = BillingClient(app, config.license_key?.trim())
            .setConsumableIds(consume)
            .setNonConsumableIds(noConsume)
            .setSubscribeIds(subs)
            .enableAutoAcknowledge()
            .enableConsume()
            .enableAutoRestore()
            .build()

        billingClient.setListener(object : BillingListener {

            // Any product type other than the two expected ones throws and stops processing of
            // that fetch. Because addAll runs after the check, an unknown type adds nothing.
            override fun onProductInfoFetched(productType: String, productInfos: List<ProductInfo>) {
                when (productType) {
                    StringDecoder.decode("MHGW+V0=\n", "WR/3iS2lKMo=\n") ->
                        fetchStatus[StringDecoder.decode("tBcyXbs=\n", "3XlTLcuvv7E=\n")] = true
                    StringDecoder.decode("r28xsg==\n", "3BpTwU2j/aI=\n") ->
                        fetchStatus[StringDecoder.decode("48t1sg==\n", "kL4XwaUVyb8=\n")] = true
                    else -> throw IllegalStateException(
                        StringDecoder.decode("MFrc6I5Xcw4UUcPp2110Dg5Hx6ySWXdCBUXW4o9RYw==\n", "YCizjPs0By4=\n")
                    )
                }
                nonConsumables.addAll(productInfos)

                // Both fetches must be flagged before the merged list is delivered. Whichever
                // finishes second triggers it, so the callback fires with the full list.
                if (fetchStatus[StringDecoder.decode("sfn6lZM=\n", "2Jeb5eNZmkg=\n")] == true &&
                    fetchStatus[StringDecoder.decode("+rW5Hg==\n", "icDbbbQTGYw=\n")] == true) {
                    nonConsumables.forEach {
                        Logger.logWithTag(
                            StringDecoder.decode("EpZRHc+mspY/kVMUxby6pw==\n", "UP89cabI1dU=\n"),
                            StringDecoder.decode("Kais6DQbxsJb1YulQgG9ony+RWP36EwuuV5efuH/VymkWE7iGwBTOKNZX27Tuh5q\n", "zD0qDaeaI0o=\n") +
                                    it.product + StringDecoder.decode("HGZFGK7WIBRJdlo5h9QqUAE1\n", "PBUubf6kT3A=\n") +
                                    it.skuProductType
                        )
                    }
                    AdSdkManager.commercialCallback?.onProductsFetched(nonConsumables)
                }
            }

            override fun onPurchased(data: PurchaseInfo) {
                Logger.logWithTag(
                    StringDecoder.decode("ZyOSBxuQxYxKJJAOEYrNvQ==\n", "JUr+a3L+os8=\n"),
                    StringDecoder.decode("zQV71IDHnnmFdESB9c7mKKIPG6alrtFrzR9s1IjYnn2r/5NhZjQVpUnjmHBwLRiiX/yYVXQjEu1Y\n4pJVZiUC9wg=\n", "KJD9MRNGds0=\n") +
                            data.product
                )
                // Duplicate purchases of the same product are stored once. Only non-consumables
                // get their purchase recorded. Consumables are reported to callbacks and
                // revenue but not stored.
                if (data.skuProductType == SkuProductType.NON_CONSUMABLE) {
                    var exists = false
                    for (p in products) {
                        if (p.product == data.product) { exists = true; break }
                    }
                    if (!exists) products.add(data)
                    recordPurchase(data.product)
                } else if (data.skuProductType == SkuProductType.SUBSCRIPTION) {
                    var exists = false
                    for (s in subscriptions) {
                        if (s.product == data.product) { exists = true; break }
                    }
                    if (!exists) subscriptions.add(data)
                }
                AdSdkManager.commercialCallback?.onPurchaseSuccess(data)
                AnalyticsTracker.trackNamed(data.product)
                reportRevenue(data)
            }

            override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) {
                when (productType) {
                    // Only acknowledged INAPP purchases are recorded, and each one is logged as a
                    // purchase flag. Unlike the SUBS branch, the products list is not cleared
                    // first, so repeated fetches can add duplicates.
                    ProductType.INAPP -> {
                        noConsume.clear()
                        Logger.logWithTag(
                            StringDecoder.decode("ZFl15qEOTfZJXnfvqxRFxw==\n", "JjAZishgKrU=\n"),
                            StringDecoder.decode("tK2w+nP6Wtz+t9k6mX+blrWpvUyAPsuU8v6KB/sik97FkNs5nn20jbixmE+QCsagzv6OKT9+pb64\nopNPih3GqNHyhgD5DpMbbTY=\n", "UBY+qh+bIzs=\n") + purchases.size
                        )
                        for (p in purchases) {
                            Logger.logWithTag(
                                StringDecoder.decode("TdxsoSDwNZpg226oKuo9qw==\n", "D7UAzUmeUtk=\n"),
                                StringDecoder.decode("YQKLfcZqsW80UKwTl1TU9rmV\n", "hLU5lXLHVdY=\n") + p.originalJson
                            )
                            if (p.isAcknowledged) {
                                recordPurchase(p.product)
                                products.add(p)
                            }
                        }
                    }
                    // The subscription list is rebuilt from this fetch. Anything not returned or
                    // not acknowledged drops out, which hasPurchased reflects at once.
                    ProductType.SUBS -> {
                        subscriptions.clear()
                        Logger.logWithTag(
                            StringDecoder.decode("EDs2T2c115s9PDRGbS/fqg==\n", "UlJaIw5bsNg=\n"),
                            StringDecoder.decode("5D+UyBpWdGKuJf0I8NO1KOU7mX7pkuUqomyuNZKOvWCVAv8L99GaM+gjvH35pugenmyqG1bfoyfp\nHJ9947HoFoFgojKQor2lPaQ=\n", "AIQamHY3DYU=\n") + purchases.size
                        )
                        for (p in purchases) {
                            Logger.logWithTag(
                                StringDecoder.decode("KPDKdGZhlHYF98h9bHucRw==\n", "apmmGA8P8zU=\n"),
                                StringDecoder.decode("QHWFobd011kgJ6LP/EW/4Zji\n", "pcI3SRnWPsE=\n") + p.originalJson
                            )
                            if (p.isAcknowledged) subscriptions.add(p)
                        }
                    }
                    // Combined results are only logged and forwarded. No local list changes.
                    ProductType.COMBINED -> {
                        Logger.logWithTag(
                            StringDecoder.decode("dWq/K79Vk0pYbb0itU+bew==\n", "NwPTR9Y79Ak=\n"),
                            StringDecoder.decode("5/73Ss8P2iet5J6KJYobbeb6+vw8y0tvoa3Nt0fXEyWWw5yJIog0duvi3/8s/0Zbna3JmYOIImLm\n4fT/NuhGU4KhwbBF+xPgPmU=\n", "A0V5GqNuo8A=\n") + purchases.size
                        )
                    }
                }
                AdSdkManager.commercialCallback?.onPurchasedProductsFetched(productType, purchases)
            }

            override fun onPurchasesLoaded(purchases: List<PurchaseInfo>) {
                Logger.logWithTag(
                    StringDecoder.decode("N4NpUKXl+BEahGtZr//wIA==\n", "deoFPMyLn1I=\n"),
                    StringDecoder.decode("C8BYMuYEoeRDsWdnkw3ZtWTKOEDDbe72C9pPMu4boeBtdTpv32Pc4AHpRA==\n", "7lXe13WFSVA=\n") + purchases.size
                )
                for (p in purchases) {
                    Logger.logWithTag(
                        StringDecoder.decode("lbX18tZ0dbC4svf73G59gQ==\n", "19yZnr8aEvM=\n"),
                        StringDecoder.decode("BC8MXG5uk/8fMgxbc2mO/RgkOA7kvVR03+y4l7HvcxqO0t1ec2WC6Qg1s5Kb\n", "a0FcLgEK5pw=\n") +
                                p.product + StringDecoder.decode("wXp+OsyukB5dBA==\n", "4Z7GkCo7IPE=\n") + p.quantity
                    )
                }
                // Loading purchases ends any progress dialog shown during a launch.
                AdSdkManager.scheduleDismissDialog()
            }

            // A confirmed purchase is tracked and reported like a new purchase. It does not update
            // the stored lists.
            override fun onPurchaseConfirmed(data: PurchaseInfo) {
                Logger.logWithTag(
                    StringDecoder.decode("mvIyiEsnn/a39TCBQT2Xxw==\n", "2Jte5CJJ+LU=\n"),
                    StringDecoder.decode("qXZTUP6a3InJKkoNob2M2/1YFhPhz7WupFlgXPepVVERt4zXL0tJWgKtkMcyR19bYbKM2yNfWUt7\n4g==\n", "QcL+tEcqOj8=\n") +
                            data.product
                )
                recordPurchase(data.product)
                AdSdkManager.commercialCallback?.onPurchaseSuccess(data)
                AnalyticsTracker.trackNamed(data.product)
                reportRevenue(data)
            }

            override fun onBillingError(bc: BillingClient, response: BillingResponse) {
                // Every listed type, and any other, falls through to the shared logging below. The
                // else branch only adds an extra log line for unlisted types.
                when (response.errorType) {
                    ErrorType.CLIENT_NOT_READY,
                    ErrorType.CLIENT_DISCONNECTED,
                    ErrorType.PRODUCT_NOT_EXIST,
                    ErrorType.CONSUME_ERROR,
                    ErrorType.CONSUME_WARNING,
                    ErrorType.ACKNOWLEDGE_ERROR,
                    ErrorType.ACKNOWLEDGE_WARNING,
                    ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR,
                    ErrorType.BILLING_ERROR,
                    ErrorType.USER_CANCELED,
                    ErrorType.SERVICE_UNAVAILABLE,
                    ErrorType.BILLING_UNAVAILABLE,
                    ErrorType.ITEM_UNAVAILABLE,
                    ErrorType.DEVELOPER_ERROR,
                    ErrorType.ERROR,
                    ErrorType.ITEM_ALREADY_OWNED,
                    ErrorType.ITEM_NOT_OWNED -> {}
                    else -> Logger.logWithTag(
                        StringDecoder.decode("j0+pHz2EgqGiSKsWN56KkA==\n", "zSbFc1Tq5eI=\n"),
                        StringDecoder.decode("1DQEbbI6IovuMw8o8zcr3f97L3rgOjb/4ysPKP80MMjy\n", "mltqCJJVRKs=\n")
                    )
                }
                Logger.logWithTag(
                    StringDecoder.decode("90UhNJr5bf7aQiM9kONlzw==\n", "tSxNWPOXCr0=\n"),
                    StringDecoder.decode("Hjt9BxhMXSsrLDVI\n", "W0kPaGpsKVI=\n") + response.errorType +
                            StringDecoder.decode("ZjvS1ONgGZYjSdTI92pNxQ==\n", "Rmm3p5MPd+U=\n") + response.responseCode +
                            StringDecoder.decode("Yff1egqA9/17mg==\n", "QbqQCXnhkJg=\n") + response.debugMessage
                )
                // BILLING_ERROR is logged only. For every other type the user sees a toast, the
                // caller gets onPurchaseFail, and the dialog is dismissed.
                if (ErrorType.BILLING_ERROR != response.errorType) {
                    currentProductId?.let {
                        AnalyticsTracker.trackTriple(
                            it, response.errorType.toString(), response.debugMessage
                        )
                    }
                    // The debug message is preferred for the toast. When it is empty, the error
                    // type name is shown instead.
                    if (TextUtils.isEmpty(response.debugMessage)) {
                        ToastUtil.showToast(response.errorType.toString())
                    } else {
                        ToastUtil.showToast(response.debugMessage)
                    }
                    AdSdkManager.commercialCallback?.onPurchaseFail(
                        currentProductId ?: "",
                        response.responseCode,
                        response.errorType.toString(),
                        response.debugMessage
                    )
                    AdSdkManager.scheduleDismissDialog()
                }
            }
        })

        // This comes last, so a throw while building or attaching the listener leaves the manager
        // uninitialized and retryable.
        initialized = true
    }

    fun reconnectBilling() {
        if (initialized) billingClient.reconnect()
    }

    fun purchase(activity: Activity, productId: String) {
        // Before initialization, a purchase request fails immediately with code 999999 and
        // PRODUCT_NOT_EXIST, and the dialog is closed.
        if (initialized) {
            currentProductId = productId
            billingClient.launchPurchase(activity, productId)
            // This runs after the launch request. If it throws, the launch has already been
            // issued.
            checkSdkProducts()
            return
        }
        AdSdkManager.scheduleDismissDialog()
        AdSdkManager.commercialCallback?.let {
            it.onPurchaseFail(productId, 999999, ErrorType.PRODUCT_NOT_EXIST.toString(),
                StringDecoder.decode("t/oIrv3o98245k0=\n", "2ZUo3oialKU=\n"))
        }
    }

    fun subscribe(activity: Activity, productId: String) {
        if (initialized) {
            currentProductId = productId
            billingClient.launchSubscription(activity, productId)
            checkSdkProducts()
            return
        }
        AdSdkManager.scheduleDismissDialog()
        AdSdkManager.commercialCallback?.let {
            it.onPurchaseFail(productId, 999999, ErrorType.PRODUCT_NOT_EXIST.toString(),
                StringDecoder.decode("6XjxG+6OVHvmZLQ=\n", "hxfRa5v8NxM=\n"))
        }
    }

    fun hasPurchased(productId: String): Boolean {
        // Only subscriptions are consulted. A one-time product always returns false here.
        if (subscriptions.isEmpty()) return false
        for (s in subscriptions) if (productId == s.product) return true
        return false
    }

    fun isPurchaseRecorded(productId: String): Boolean =
        PrefsStore.getInstance().getBoolean(
            StringDecoder.decode("WwUgx6O6NRZTDzfLuLg6C1wFJtGpqikMUx8=\n", "EEB5mO31e0k=\n") + productId
        )

    private fun recordPurchase(productId: String) {
        PrefsStore.getInstance().putBoolean(
            true,
            StringDecoder.decode("zUiobI+isHTFQr9glKC/acpIrnqFsqxuxVI=\n", "hg3xM8Ht/is=\n") + productId
        )
    }

    private fun reportRevenue(data: PurchaseInfo) {
        var amountMicros: Long?
        var currency: String?
        val revenueCurrency: String
        // Subscriptions are priced from the first pricing phase of the first offer. A missing
        // value reports zero.
        if (data.skuProductType == SkuProductType.SUBSCRIPTION) {
            amountMicros = data.productInfo?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.priceAmountMicros
            currency = data.productInfo?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.priceCurrencyCode
            AnalyticsTracker.trackAmount(
                1000 * ((amountMicros?.toDouble() ?: 0.0) / 1000000),
                3,
                data.product,
                currency ?: StringDecoder.decode("fEsZ\n", "KRhdsWY9vKQ=\n")
            )
            revenueCurrency = currency ?: StringDecoder.decode("Bi5h\n", "U30lHlJeuRQ=\n")
        } else {
            amountMicros = data.productInfo?.oneTimePurchaseOfferDetails?.priceAmountMicros
            currency = data.productInfo?.oneTimePurchaseOfferDetails?.priceCurrencyCode
            // The analytics type code is 3 for subscriptions, 1 for consumables, and 2 for
            // everything else.
            val type = if (data.skuProductType == SkuProductType.CONSUMABLE) 1 else 2
            AnalyticsTracker.trackAmount(
                1000 * ((amountMicros?.toDouble() ?: 0.0) / 1000000),
                type,
                data.product,
                currency ?: StringDecoder.decode("xd/A\n", "kIyEWyT1/ik=\n")
            )
            revenueCurrency = currency ?: StringDecoder.decode("rsu5\n", "+5j92pcQZtI=\n")
        }

        // The Adjust event is sent only when a non-blank event key is configured. Revenue is sent
        // in units: 2,990,000 micros is sent as 2.99.
        val eventKey = AdSdkManager.loadConfig()?.gpConfig?.adjust_event_key?.trim()
        if (!TextUtils.isEmpty(eventKey)) {
            val event = AdjustEvent(eventKey)
            event.setRevenue((amountMicros?.toDouble() ?: 0.0) / 1000000, revenueCurrency)
            Adjust.trackEvent(event)
        }
    }

    // Throws when none of the configured names is accepted by FoolTools for this application.
    fun checkSdkProducts() {
        // When no names are configured, the check is skipped entirely. Otherwise at least one
        // trimmed name must be accepted, or this throws after the purchase launch has started.
        AdSdkManager.foolNames?.let { names ->
            var found = false
            for (name in names) {
                if (FoolTools.isYou(AdSdkManager.application, name.trim())) {
                    found = true
                    break
                }
            }
            if (!found) {
                throw IllegalArgumentException(
                    StringDecoder.decode("6B6QRnDwAOTjGJYNaKIQt/QD\n", "kXHlZhGCZcQ=\n")
                )
            }
            Logger.log(StringDecoder.decode("HLhlthgdUYADvn7z\n", "ZdcQlnlvNKA=\n"))
        }
    }
}
