/*
 * Robolectric tests for BillingManager and the billing paths that reach it through AdSdkManager,
 * checked through the host callbacks, toasts and stored product lists. setUp starts the SDK with
 * startBehindCheck and cb. It then empties BillingManager's product lists, fetch status map and
 * current product id by reflection, because that object keeps them from one test to the next.
 * listener() initialises billing, runs the main looper and clears what that produced. It then
 * returns the BillingListener held by the billing client, so tests can call it the way the client
 * would. Several calls are asserted to throw, and the tests then check the state that was written
 * before the throw.
 */
package com.example.ad_lib

import ads.core.AdSdkManager
import android.app.Dialog
import android.util.Base64
import app.billing.BillingClient
import app.billing.BillingListener
import app.billing.BillingManager
import app.billing.SignatureVerifier
import com.example.ad_lib.SdkTestSupport.RecordingCallback
import com.example.ad_lib.SdkTestSupport.getField
import com.example.ad_lib.SdkTestSupport.idle
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.Signature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * One recorder shared by every step of a test; assertions compare its whole list of strings,
     * so steps clear it before the part they check.
     */
    private val cb = RecordingCallback()
    private lateinit var activity: SdkTestSupport.HostActivity

    @Before
    fun setUp() {
        // Must run before the clears below: it resets the SDK objects and hands cb to startSdk,
        // and the later onPurchaseFail entries show that cb stays the host callback even though
        // startSdk throws.
        activity = SdkTestSupport.startBehindCheck(cb)
        for (name in listOf("products", "subscriptions", "nonConsumables")) (getField(BillingManager, name) as MutableList<*>).clear()
        (getField(BillingManager, "fetchStatus") as MutableMap<*, *>).clear()
        // Cleared so a failure is not reported under a product left over from another test;
        // billingErrorOnlyLoggedOthersToastedAndReported sets it to "noads" and expects that id in
        // each reported failure.
        SdkTestSupport.setField(BillingManager, "currentProductId", null)
    }

    /**
     * One product in each list: coins, noads and vip. The tests treat noads as non-consumable and
     * vip as a subscription, and the noads price is passed with its surrounding spaces.
     */
    private fun initialize() = BillingManager.initialize(
        RuntimeEnvironment.getApplication(),
        GpConfig(true, listOf(GpConfig.Product("coins", "0.99")), listOf(GpConfig.Product("noads", " 2.99 ")),
            listOf(GpConfig.Product("vip", "4.99")), "key", null)
    )

    /** The listener BillingManager gave its client, driven as the client would. */
    private fun listener(): BillingListener {
        initialize()
        // Runs the posted initialisation so the client exists and its unavailable-billing failure
        // is recorded before the clear below.
        idle()
        cb.calls.clear()
        ShadowToast.reset()
        // Two reflective reads: BillingManager's billingClient, then that client's listener; the
        // !! fails the test if initialize made no client.
        return getField(getField(BillingManager, "billingClient")!!, "listener") as BillingListener
    }

    /**
     * acknowledged defaults to true; the subscription refresh test passes false for vip and
     * expects vip to become disabled.
     */
    private fun purchase(id: String, type: SkuProductType, acknowledged: Boolean = true) =
        PurchaseInfo(id, type, "{}", "token-$id", acknowledged, 1, null)

    /**
     * Each report is expected to end in an IllegalArgumentException, yet it still stores the
     * purchase and reports success first, as purchasesStoredOnceAndSubscriptionsRebuilt shows.
     */
    private fun onPurchased(listener: BillingListener, data: PurchaseInfo) =
        assertThrows(IllegalArgumentException::class.java) { listener.onPurchased(data) }

    @Test
    fun purchasesOnUnpaidMachine() {
        initialize()
        idle()
        // No billing service runs under Robolectric, so initialisation reports BILLING_UNAVAILABLE
        // with an empty product id and shows one toast.
        assertEquals(listOf("onPurchaseFail(, BILLING_UNAVAILABLE)"), cb.calls)
        assertEquals(1, ShadowToast.shownToastCount())

        cb.calls.clear()
        // Opening or preparing a placement named after a product starts a purchase; with no ready
        // client each call reports CLIENT_NOT_READY for its product and then throws.
        assertThrows(IllegalArgumentException::class.java) { AdSdkManager.openAdPlacement(activity, "noads") }
        idle()
        assertThrows(IllegalArgumentException::class.java) { AdSdkManager.prepareAdPlacement(activity, "vip") }
        idle()
        assertEquals(listOf("onPurchaseFail(noads, CLIENT_NOT_READY)", "onPurchaseFail(vip, CLIENT_NOT_READY)"), cb.calls)
        // The loading dialog shown for a purchase must be closed again after the failure.
        val dialog = getField(AdSdkManager, "loadingDialog") as Dialog
        assertFalse(dialog.isShowing)
        assertFalse(AdSdkManager.isPlacementEnabled("vip"))
        assertFalse(AdSdkManager.isAdPlacementEnabled("noads"))
    }

    @Test
    fun purchaseBeforeInitialisationFailsAtOnce() {
        // Without initialize no product is known, so each call reports PRODUCT_NOT_EXIST at once
        // and without throwing; no idle is needed.
        AdSdkManager.openAdPlacement(activity, "noads")
        AdSdkManager.prepareAdPlacement(activity, "vip")
        assertEquals(listOf("onPurchaseFail(noads, PRODUCT_NOT_EXIST)", "onPurchaseFail(vip, PRODUCT_NOT_EXIST)"), cb.calls)
    }

    @Test
    fun signatureCheck() {
        // A null key, empty data or empty signature each return false before any key parsing.
        assertFalse(SignatureVerifier.verify(null, "data", "sig"))
        assertFalse(SignatureVerifier.verify("key", "", "sig"))
        assertFalse(SignatureVerifier.verify("key", "data", ""))

        // A real key and a correct signature: the blank key algorithm name has no KeyFactory.
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        // A real SHA1withRSA signature over "data" with a 1024-bit key; NO_WRAP keeps both Base64
        // strings free of line breaks.
        val signer = Signature.getInstance("SHA1withRSA").apply { initSign(pair.private); update("data".toByteArray()) }
        val key = Base64.encodeToString(pair.public.encoded, Base64.NO_WRAP)
        val sig = Base64.encodeToString(signer.sign(), Base64.NO_WRAP)
        // Well-formed input gets past the early false returns and fails while parsing the key,
        // wrapped in a RuntimeException.
        val e = assertThrows(RuntimeException::class.java) { SignatureVerifier.verify(key, "data", sig) }
        assertTrue(e.cause is NoSuchAlgorithmException)
    }

    @Test
    fun productFetchOfAnUnknownTypeThrowsAndAddsNothing() {
        val listener = listener()
        // The two type names are hidden strings that stay encoded: no type matches a branch.
        for (type in listOf("inapp", "subs", "")) {
            assertThrows(IllegalStateException::class.java) {
                // The standard "inapp" and "subs" names and an empty name all throw
                // IllegalStateException.
                listener.onProductInfoFetched(type, listOf(ProductInfo("coins", SkuProductType.CONSUMABLE)))
            }
        }
        // The throw comes before anything is stored or reported.
        assertTrue((getField(BillingManager, "nonConsumables") as List<*>).isEmpty())
        assertEquals(emptyList<String>(), cb.calls)
    }

    @Test
    fun purchasesStoredOnceAndSubscriptionsRebuilt() {
        val listener = listener()
        // Each report ends in the licence check (revenue reporting reloads the config).
        repeat(2) { onPurchased(listener, purchase("noads", SkuProductType.NON_CONSUMABLE)) }
        // Two reports of the same product leave one entry in products.
        assertEquals(1, (getField(BillingManager, "products") as List<*>).size)
        // the purchase flag is written and read under two hidden key prefixes that stay encoded
        assertFalse(AdSdkManager.isAdPlacementEnabled("noads"))

        repeat(2) { onPurchased(listener, purchase("vip", SkuProductType.SUBSCRIPTION)) }
        assertEquals(1, (getField(BillingManager, "subscriptions") as List<*>).size)
        assertTrue(AdSdkManager.isPlacementEnabled("vip"))
        // Four reports in all (two noads, two vip), and each one reports success before it throws.
        assertEquals(4, cb.calls.count { it.startsWith("onPurchaseSuccess") })

        // The fetched list rebuilds the subscriptions: vip, now unacknowledged, turns off, and
        // gold turns on although it is not in the config. The host gets the type and the count, 2.
        listener.onPurchasedProductsFetched(ProductType.SUBS,
            listOf(purchase("vip", SkuProductType.SUBSCRIPTION, false), purchase("gold", SkuProductType.SUBSCRIPTION)))
        assertFalse(AdSdkManager.isPlacementEnabled("vip"))
        assertTrue(AdSdkManager.isPlacementEnabled("gold"))
        assertEquals("onPurchasedProductsFetched(SUBS, 2)", cb.calls.last())
    }

    @Test
    fun billingErrorOnlyLoggedOthersToastedAndReported() {
        val listener = listener()
        val client = getField(BillingManager, "billingClient") as BillingClient
        SdkTestSupport.setField(BillingManager, "currentProductId", "noads")

        // BILLING_ERROR is only logged: there is no toast and no host callback.
        listener.onBillingError(client, BillingResponse(ErrorType.BILLING_ERROR, 6, "query failed"))
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(emptyList<String>(), cb.calls)

        listener.onBillingError(client, BillingResponse(ErrorType.USER_CANCELED, 1, "cancelled"))
        // The toast shows the message, or the error type's name when the message is empty, as with
        // ITEM_UNAVAILABLE below; both failures are reported under currentProductId.
        assertEquals("cancelled", ShadowToast.getTextOfLatestToast())
        listener.onBillingError(client, BillingResponse(ErrorType.ITEM_UNAVAILABLE, 4, ""))
        assertEquals("ITEM_UNAVAILABLE", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("onPurchaseFail(noads, USER_CANCELED)", "onPurchaseFail(noads, ITEM_UNAVAILABLE)"), cb.calls)
    }
}
