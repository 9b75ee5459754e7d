package com.example.ad_lib.ad

import ad.custom.CustomAdProvider
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.ad_lib.R
import com.example.ad_lib.sdk.bean.CustomAdConfig

/**
 * Shows a custom (house) ad full screen: banner, icon, app name, description, an install button
 * that opens the ad's deep link, and a close control. Reports shown, clicked and closed through
 * the provider's callback.
 */
class WCustomAdActivity : Activity() {

    object AdLauncher {
        fun start(activity: Activity, adKey: String, provider: CustomAdProvider, config: CustomAdConfig) {
            // A second start before the screen is created replaces the pending ad.
            pendingAd = PendingAd(adKey, provider, config)
            activity.startActivity(Intent(activity, WCustomAdActivity::class.java))
        }
    }

    private var shownAd: PendingAd? = null
    private var closed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing to show, e.g. the process was recreated without the provider
        val ad = pendingAd ?: return finish()
        shownAd = ad
        val config = ad.config

        setContentView(R.layout.wsdk_activity_custom_ad)
        loadImage(findViewById(R.id.custom_ad_banner), config.bannerUrl)
        loadImage(findViewById(R.id.custom_ad_icon), config.appIconUrl)
        findViewById<TextView>(R.id.custom_ad_name).text = config.appName
        findViewById<TextView>(R.id.custom_ad_description).text = config.adDescription
        findViewById<View>(R.id.custom_ad_install).setOnClickListener { openDeepLink(ad) }
        findViewById<View>(R.id.ad_close).setOnClickListener { close() }

        // Only the first creation counts as shown, not a recreation (e.g. rotation)
        if (savedInstanceState == null) ad.provider.callback?.onAdStarted(ad.adKey)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        close()
    }

    override fun onDestroy() {
        if (isFinishing) close()
        super.onDestroy()
    }

    // An http(s) url is loaded with Glide, anything else is a drawable name of the app
    private fun loadImage(view: ImageView, url: String) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Glide.with(view).load(url).into(view)
        } else {
            // getIdentifier gives 0 when no drawable has that name, and then the view is left
            // unchanged.
            val resId = resources.getIdentifier(url, "drawable", packageName)
            if (resId != 0) view.setImageResource(resId)
        }
    }

    private fun openDeepLink(ad: PendingAd) {
        // The click is reported before the link opens, so it counts even when no app can handle
        // the link.
        ad.provider.callback?.onAdClicked(ad.adKey)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.config.deepLink)))
        } catch (e: ActivityNotFoundException) {
            // Without a matching app the failure is only logged, and the screen stays open.
            e.printStackTrace()
        }
    }

    // Reports the close once and leaves
    private fun close() {
        if (closed) return
        closed = true
        val ad = shownAd
        if (ad != null) {
            // The slot is cleared only if no newer start has replaced it. Until then a recreated
            // screen finds the same ad.
            if (pendingAd === ad) pendingAd = null
            ad.provider.callback?.onAdVisibilityChanged(true, ad.adKey)
        }
        // When this runs from onDestroy, the activity is already finishing.
        if (!isFinishing) finish()
    }

    private class PendingAd(
        val adKey: String,
        val provider: CustomAdProvider,
        val config: CustomAdConfig
    )

    companion object {
        // The provider cannot travel in an Intent; the activity takes it from here
        private var pendingAd: PendingAd? = null
    }
}
