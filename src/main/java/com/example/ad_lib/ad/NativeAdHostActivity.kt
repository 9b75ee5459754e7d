/*
 * Shows a native ad full screen through a hand-off in the companion's static fields. launch stores
 * the loader and placement, then starts the activity; onCreate picks them up. Every exit goes
 * through close: the close button, back, a destroy while finishing, or a loader with no ad. close
 * reports the ad as no longer visible once, clears the pending loader if it is still this one,
 * releases the ad and finishes.
 */
package com.example.ad_lib.ad

import ad.appopen.NativeAdLoader
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.example.ad_lib.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Shows the native ad held by a [NativeAdLoader] full screen. Impression and click reports come
 * from the ad itself (through the loader's AdListener); this screen only reports the close.
 */
class NativeAdHostActivity : Activity() {

    private var loader: NativeAdLoader? = null
    private var placementId = ""
    /**
     * Guards against a second report, since the button and then onDestroy can both reach close.
     */
    private var closed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing to show, e.g. the process was recreated without the loader
        val adLoader = pendingLoader ?: return finish()
        loader = adLoader
        // Set only after a loader was found.
        placementId = pendingPlacementId

        setContentView(R.layout.wsdk_activity_native_ad)
        // Wired before the ad check, so the button works whenever the layout is shown.
        findViewById<View>(R.id.ad_close).setOnClickListener { close() }

        val nativeAd = adLoader.nativeAd
        // A loader with no ad still gets its close report and release.
        if (nativeAd == null) {
            close()
            return
        }
        bindNativeAd(nativeAd)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        // Back also goes through close, so the close is reported.
        close()
    }

    override fun onDestroy() {
        // A destroy that is not finishing, such as a configuration change, does not close.
        // pendingLoader is kept until close, so the new instance finds the same loader.
        if (isFinishing) close()
        super.onDestroy()
    }

    // Binds the ad to the card views the same way AdCardManager.showNativeAd does
    private fun bindNativeAd(nativeAd: NativeAd) {
        val nativeAdView = findViewById<NativeAdView>(R.id.native_ad_view)
        val imgAdMedia   = findViewById<MediaView>(R.id.ad_media)
        val imgAppIcon   = findViewById<ImageView>(R.id.ad_app_icon)
        val tvHeadline   = findViewById<TextView>(R.id.ad_headline)
        val tvBody       = findViewById<TextView>(R.id.ad_body)
        val btnCta       = findViewById<Button>(R.id.ad_call_to_action)

        // Registering the asset views with NativeAdView lets the ad SDK track clicks on them.
        nativeAdView.mediaView    = imgAdMedia
        nativeAdView.iconView     = imgAppIcon
        nativeAdView.headlineView = tvHeadline
        nativeAdView.bodyView     = tvBody
        nativeAdView.callToActionView = btnCta

        tvHeadline.text = nativeAd.headline
        imgAdMedia.setMediaContent(nativeAd.mediaContent)
        imgAdMedia.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        // INVISIBLE keeps the body's and button's space in the layout, while a missing icon uses
        // GONE and takes none.
        if (nativeAd.body == null) {
            tvBody.visibility = View.INVISIBLE
        } else {
            tvBody.visibility = View.VISIBLE
            tvBody.text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            btnCta.visibility = View.INVISIBLE
        } else {
            btnCta.visibility = View.VISIBLE
            btnCta.text = nativeAd.callToAction
        }
        if (nativeAd.icon == null) {
            imgAppIcon.visibility = View.GONE
        } else {
            imgAppIcon.setImageDrawable(nativeAd.icon?.drawable)
            imgAppIcon.visibility = View.VISIBLE
        }
        // Called after the asset views are set, so the ad is registered with all of them.
        nativeAdView.setNativeAd(nativeAd)
    }

    // Reports the close once, releases the ad and leaves
    private fun close() {
        if (closed) return
        closed = true
        val adLoader = loader
        if (adLoader != null) {
            // Cleared only if it is still this loader, so a newer launch's loader is kept.
            if (pendingLoader === adLoader) pendingLoader = null
            // false means the close carries no click, reported under the placement id.
            adLoader.callback?.onAdVisibilityChanged(false, placementId)
            adLoader.releaseAd()
        }
        // When close is reached from onDestroy the activity is already finishing, so finish is not
        // called again.
        if (!isFinishing) finish()
    }

    companion object {
        // The loader cannot travel in an Intent; the activity takes it from here
        private var pendingLoader: NativeAdLoader? = null
        private var pendingPlacementId = ""

        /**
         * A second launch overwrites the stored loader and placement.
         */
        fun launch(activity: Activity, loader: NativeAdLoader, placementId: String) {
            pendingLoader = loader
            pendingPlacementId = placementId
            activity.startActivity(Intent(activity, NativeAdHostActivity::class.java))
        }
    }
}
