/*
 * Runs the SDK's startup in a Robolectric test the way a host app would. It first creates a
 * Robolectric application and a resumed activity. It then calls AdSdkManager.init, then startSdk,
 * then drains the main looper so that work the SDK posted actually runs. Each step goes through
 * report, which prints whether the step returned or threw a RuntimeException, so a refusal in one
 * step does not stop the next step from being tried. The callback object only prints each SDK
 * event it receives.
 */
package com.example.host

import ads.core.AdSdkManager
import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The example host app: it does a game app's part, with Robolectric as the device. It starts the
 * SDK as a game would and prints what comes back. The SDK's config file name is hidden and the
 * licence check stays in force, so the start ends in the check's refusal.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * A bare Activity subclass, so Robolectric can build a real activity to hand to startSdk; it
     * has no layout of its own.
     */
    class GameActivity : Activity()

    /**
     * Every event is printed with a "callback:" prefix, so in the output the SDK's calls stand
     * apart from the "host:" steps.
     */
    private val callback = object : WCommercialSDKCallBack {
        override fun onAdjustCallBack(success: Boolean) = println("callback: onAdjustCallBack($success)")
        override fun onInterstitialShow(adTypeId: Int) = println("callback: onInterstitialShow($adTypeId)")
        override fun onInterstitialShowFail(message: String?, adTypeId: Int) = println("callback: onInterstitialShowFail($message, $adTypeId)")
        override fun onInterstitialClose(adTypeId: Int) = println("callback: onInterstitialClose($adTypeId)")
        override fun onRewardVideoShow(adTypeId: Int) = println("callback: onRewardVideoShow($adTypeId)")
        override fun onRewardVideoShowFail(message: String?, adTypeId: Int) = println("callback: onRewardVideoShowFail($message, $adTypeId)")
        override fun onRewardVideoFinish(adTypeId: Int) = println("callback: onRewardVideoFinish($adTypeId)")
        override fun onRewardVideoClose(adTypeId: Int) = println("callback: onRewardVideoClose($adTypeId)")
        override fun onBannerShow() = println("callback: onBannerShow()")
        override fun onBannerShowFail(message: String?) = println("callback: onBannerShowFail($message)")
        override fun onBannerRemoved() = println("callback: onBannerRemoved()")
        override fun onCardAdShow() = println("callback: onCardAdShow()")
        override fun onCardAdShowFail(message: String?) = println("callback: onCardAdShowFail($message)")
        override fun onCardAdRemoved() = println("callback: onCardAdRemoved()")
        override fun onShareCallBack(success: Boolean, message: String?) = println("callback: onShareCallBack($success, $message)")
        override fun onFCMTokenCallBack(success: Boolean, token: String?, message: String?) = println("callback: onFCMTokenCallBack($success, $token, $message)")
        override fun onProductsFetched(products: List<ProductInfo>) = println("callback: onProductsFetched($products)")
        override fun onPurchaseSuccess(purchase: PurchaseInfo) = println("callback: onPurchaseSuccess($purchase)")
        override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) = println("callback: onPurchasedProductsFetched($productType, $purchases)")
        override fun onPurchaseFail(productId: String, code: Int, errorType: String, message: String?) = println("callback: onPurchaseFail($productId, $code, $errorType, $message)")
    }

    @Test
    fun main() {
        // The Application Robolectric created for this test, passed to init as a game's own
        // Application would be.
        val app = RuntimeEnvironment.getApplication()
        // On a device androidx.startup starts ProcessLifecycleOwner before the app runs.
        ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", Context::class.java).invoke(null, app)
        // setup() drives the activity through create, start and resume and makes it visible, so
        // startSdk gets an activity in the foreground state.
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()

        println("host: AdSdkManager.init(application)")
        report { AdSdkManager.init(app) }
        println("host: AdSdkManager.startSdk(activity, callback)")
        report { AdSdkManager.startSdk(activity, callback) }
        println("host: running what the SDK posted")
        // Robolectric's main looper holds posted work until it is idled; idle() runs everything
        // due now, while tasks posted with a later delay stay queued.
        report { shadowOf(Looper.getMainLooper()).idle() }
        println("host: done; the start ended in the licence check (the config name is hidden, no name passes)")
    }

    /**
     * Only RuntimeException is caught; any other Throwable leaves main() and fails the test.
     */
    private fun report(step: () -> Unit) {
        try {
            step()
            println("host: returned")
        } catch (e: RuntimeException) {
            println("host: the SDK refused: $e")
        }
    }
}
