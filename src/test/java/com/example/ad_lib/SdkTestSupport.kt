/*
 * Helpers shared by the billing and services tests: a plain host activity, a callback that records
 * each call as a string, reflective field access, and startBehindCheck, which resets the SDK's
 * singletons and starts the SDK. Static state stays in place across tests in the same process, so
 * each test calls startBehindCheck first. It then reads or seeds fields by name with getField and
 * setField. Tests compare the recorded strings exactly, so changing a string format here breaks
 * their assertions.
 */
package com.example.ad_lib

import ad.appopen.AppOpenAdInitializer
import ad.levelplay.AdNetworkProvider
import ads.core.AdCardManager
import ads.core.AdDispatcher
import ads.core.AdRegistry
import ads.core.AdSdkManager
import android.app.Activity
import android.os.Looper
import app.billing.BillingManager
import app.helper.AnalyticsTracker
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import com.ironsource.mediationsdk.IronSource
import config.RemoteConfig
import org.junit.Assert.assertThrows
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK's objects outlive a Robolectric test; each test starts them afresh here. */
object SdkTestSupport {
    /**
     * A bare Activity that Robolectric builds and resumes, giving share, result and permission
     * requests a foreground activity.
     */
    class HostActivity : Activity()

    /** Records every host callback as "name(args)". */
    class RecordingCallback : WCommercialSDKCallBack {
        /**
         * Calls are kept in arrival order, and tests compare whole lists or the last entry.
         */
        val calls = mutableListOf<String>()
        private fun add(call: String) { calls.add(call) }
        override fun onAdjustCallBack(success: Boolean) = add("onAdjustCallBack($success)")
        override fun onInterstitialShow(adTypeId: Int) = add("onInterstitialShow($adTypeId)")
        /**
         * Message text is left out of every failure record, so assertions do not depend on error
         * wording.
         */
        override fun onInterstitialShowFail(message: String?, adTypeId: Int) = add("onInterstitialShowFail($adTypeId)")
        override fun onInterstitialClose(adTypeId: Int) = add("onInterstitialClose($adTypeId)")
        override fun onRewardVideoShow(adTypeId: Int) = add("onRewardVideoShow($adTypeId)")
        override fun onRewardVideoShowFail(message: String?, adTypeId: Int) = add("onRewardVideoShowFail($adTypeId)")
        override fun onRewardVideoFinish(adTypeId: Int) = add("onRewardVideoFinish($adTypeId)")
        override fun onRewardVideoClose(adTypeId: Int) = add("onRewardVideoClose($adTypeId)")
        override fun onBannerShow() = add("onBannerShow()")
        override fun onBannerShowFail(message: String?) = add("onBannerShowFail()")
        override fun onBannerRemoved() = add("onBannerRemoved()")
        override fun onCardAdShow() = add("onCardAdShow()")
        override fun onCardAdShowFail(message: String?) = add("onCardAdShowFail()")
        override fun onCardAdRemoved() = add("onCardAdRemoved()")
        override fun onShareCallBack(success: Boolean, message: String?) = add("onShareCallBack($success)")
        /**
         * The token is recorded only as present or absent, because its value differs from run to
         * run; for example, a failure with no token records "onFCMTokenCallBack(false, false)".
         */
        override fun onFCMTokenCallBack(success: Boolean, token: String?, message: String?) =
            add("onFCMTokenCallBack($success, ${token != null})")
        override fun onProductsFetched(products: List<ProductInfo>) = add("onProductsFetched(${products.map { it.product }})")
        override fun onPurchaseSuccess(purchase: PurchaseInfo) = add("onPurchaseSuccess(${purchase.product})")
        override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) =
            add("onPurchasedProductsFetched($productType, ${purchases.size})")
        /**
         * Only the product id and error type name are kept; the numeric code and message are
         * dropped.
         */
        override fun onPurchaseFail(productId: String, code: Int, errorType: String, message: String?) =
            add("onPurchaseFail($productId, $errorType)")
    }

    /**
     * Runs only the tasks already due on the paused main looper and does not move the clock; tests
     * that wait for delays use idleFor instead.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Sets a field of a Kotlin object (or of [target]) by name. */
    fun setField(target: Any, name: String, value: Any?) {
        // Passing a Class reaches its static fields, while passing an instance such as a Kotlin
        // object reaches that instance's fields.
        val owner = if (target is Class<*>) target else target.javaClass
        // getDeclaredField finds only fields declared on that exact class, not inherited ones, and
        // throws NoSuchFieldException for a wrong name.
        val field = owner.getDeclaredField(name)
        field.isAccessible = true
        // A null receiver works only for static fields.
        field.set(if (target is Class<*>) null else target, value)
    }

    /**
     * Reads a field in the same way setField writes one.
     */
    fun getField(target: Any, name: String): Any? {
        val owner = if (target is Class<*>) target else target.javaClass
        val field = owner.getDeclaredField(name)
        field.isAccessible = true
        return field.get(if (target is Class<*>) null else target)
    }

    /**
     * Starts the SDK as a host app does: init and startSdk both end in the licence check's refusal
     * (the config name is hidden and no name passes), and the test goes on behind the check.
     */
    fun startBehindCheck(callback: WCommercialSDKCallBack = RecordingCallback()): HostActivity {
        val sdk = AdSdkManager::class.java
        // Flags, timestamps and references are reset before the activity is built and init runs,
        // so nothing from an earlier test changes how the SDK starts.
        for (name in listOf("initialized", "started", "timerExpired", "callbackPending")) setField(sdk, name, false)
        for (name in listOf("lastInterstitialShowTime", "lastCardShowTime", "lastRewardShowTime")) setField(sdk, name, 0L)
        for (name in listOf("sdkConfig", "loadingDialog", "attributionTimer")) setField(sdk, name, null)
        setField(AdDispatcher::class.java, "active", false)
        setField(AdDispatcher::class.java, "pendingRefresh", false)
        // Clears registered handlers, ad configs and loaders so that ads set up in an earlier test
        // cannot load or fire in this one.
        AdDispatcher.getHandlers().clear()
        AdDispatcher.adConfigs.clear()
        AdRegistry.getLoaders().clear()
        setField(AdCardManager::class.java, "currentConfig", null)
        setField(AdCardManager::class.java, "cardShowing", false)
        setField(SplashManager::class.java, "splashLoader", null)
        SplashManager.splashShowing = false
        SplashManager.fullScreenShowing = false
        // Each initialized flag is set to false so that the next initialize on these objects runs
        // in full again.
        setField(BillingManager::class.java, "initialized", false)
        setField(AdNetworkProvider::class.java, "initialized", false)
        setField(AppOpenAdInitializer::class.java, "initialized", false)
        setField(IronSource::class.java, "started", false)
        setField(IronSource::class.java, "interstitialReady", false)
        setField(AnalyticsTracker::class.java, "enabled", false)
        setField(AnalyticsTracker::class.java, "instance", null)

        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // assertThrows fails the test if either call returns normally, so any change that lets
        // init or startSdk finish without this exception breaks every test that uses this helper.
        assertThrows(IllegalArgumentException::class.java) { AdSdkManager.init(RuntimeEnvironment.getApplication()) }
        assertThrows(IllegalArgumentException::class.java) { AdSdkManager.startSdk(activity, callback) }
        RemoteConfig.fetch()
        return activity
    }
}
