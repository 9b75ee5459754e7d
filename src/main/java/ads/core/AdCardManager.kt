package ads.core

import ad.appopen.NativeAdLoader
import ad.custom.ClipboardUtil
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.helper.AnalyticsTracker
import app.helper.DisplayUtil
import app.helper.Logger
import app.helper.MainThreadRunner
import app.helper.PrefsStore
import app.helper.ToastUtil
import app.network.NetworkMonitor
import com.bumptech.glide.Glide
import com.example.ad_lib.R
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import config.RemoteConfig
import strings.StringDecoder as StringTable
import java.lang.ref.SoftReference
import java.util.Random

object AdCardManager {

    // ── Internal state ────────────────────────────────────────────────────────
    private var currentConfig: CustomAdConfig? = null
    private var adLoader: NativeAdLoader? = null
    /**
     * Soft references let the card and its container be collected. Every reader has to handle a
     * cleared reference.
     */
    private var cardViewRef = SoftReference<View>(null)
    private var containerRef = SoftReference<ViewGroup>(null)
    private var countDownTimer: CardCountdownTimer? = null
    private var cardShowing = false

    // ── Layout & appearance configuration ────────────────────────────────────
    // Controls where and how the card is placed.
    private var marginLeft = 0
    private var marginRight = 0
    private var marginBottom = 0
    private var marginTop = 0
    private var cardRotation = 0f

    private var cardSize: WCardAdSize = WCardAdSize.SIZE640X360

    // Type of the card currently shown
    private var cardType = StringTable.decode("", "")

    // ── Layout setters ───────────────────────────────────────────────────────

    fun setMarginLeft(value: Int)   { marginLeft = value }
    fun setMarginRight(value: Int)  { marginRight = value }
    fun setMarginBottom(value: Int) { marginBottom = value }
    fun setMarginTop(value: Int)    { marginTop = value }
    fun setCardRotation(value: Float) { cardRotation = value }
    fun setCardSize(size: WCardAdSize) { cardSize = size }

    fun isCardShowing(): Boolean = cardShowing

    // ── Inner countdown timer ─────────────────────────────────────────────────

    private class CardCountdownTimer(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000) {

        override fun onTick(sec: Long) {
        }

        /**
         * Dismissal comes first, so the dispatcher refresh sees cardShowing already false.
         */
        override fun onFinish() {
            Logger.logWithTag(Logger.TAG, StringTable.decode("", ""))
            dismissCard()
            AdDispatcher.refreshIfPending()
        }
    }

    private fun startCountdown(second: Int) {
        // Only one timer may be live. Showing a card again restarts the countdown instead of
        // adding a second dismiss.
        countDownTimer?.cancel()
        // gapTime is in seconds. The Long multiply avoids Int overflow, so 30 becomes 30000 ms.
        countDownTimer = CardCountdownTimer(second * 1000L)
        countDownTimer!!.start()
    }

    // ── Timer scheduling (called after card is shown) ─────────────────────────

    /**
     * Reads gap/gapTime from remote config and starts a countdown timer that
     * dismisses the card and stops the dispatcher when it fires.
     * Called from [attachCard].
     */
    private fun scheduleCard() {
        val cardConfig = RemoteConfig.getCardConfig()
        // Indices 5 and 6 are read below, so at least 7 entries are required. Otherwise no dismiss
        // timer runs and the card stays until dismissed some other way.
        if (cardConfig == null || cardConfig.size < 7) {
            Logger.logWithTag(Logger.TAG, StringTable.decode(
                "", ""))
            return
        }
        val gap     = cardConfig[5]
        val gapTime = cardConfig[6]
        // A gap of 0 turns off automatic dismissal.
        if (gap == 0) {
            Logger.logWithTag(Logger.TAG, StringTable.decode(
                "", ""))
            return
        }
        // CountDownTimer delivers callbacks on the thread that created it. Posting ensures
        // onFinish, which removes views, runs on the main thread.
        MainThreadRunner.post { startCountdown(gapTime) }
    }

    // ── Deep-link click handler (called from CTA onClick) ─────────────────────

    /**
     * Opens [currentConfig.deepLink] in the WebView.
     * Guards: cannot proceed if [currentConfig] is null or there is no network.
     */
    fun handleDeepLinkClick(webView: WebView, view: View) {
        if (currentConfig == null) return

        if (!NetworkMonitor.isNetworkConnected()) {
            ToastUtil.showToast(StringTable.decode("", ""))
            return
        }

        webView.loadUrl(currentConfig!!.deepLink)
        AnalyticsTracker.trackIntValue(AdTypeCodes.toAdTypeId(cardType))
    }

    // ── Card dismiss ──────────────────────────────────────────────────────────

    /**
     * Removes the card from the container, clears [currentConfig] for custom
     * ads, releases the native ad loader for admob ads, and fires the commercial
     * callback. Called by the countdown timer and [launchIntent].
     */
    fun dismissCard() {
        // Cancelling first stops a pending timer from dismissing again after a manual or
        // click-driven dismiss.
        countDownTimer?.cancel()

        val container = containerRef.get()
        val cardView  = cardViewRef.get()
        // Either reference may have been cleared. The view is then left where it is, but the state
        // below is still reset.
        if (cardView != null && container != null) {
            container.removeView(cardView)
        }

        // A custom card drops its config so the next isConfigReady makes a fresh weighted pick. A
        // native card releases the loader's ad instead.
        if (cardType == StringTable.decode("", "")) {
            currentConfig = null
        } else if (cardType == StringTable.decode("", "")) {
            adLoader?.releaseAd()
            adLoader?.clearNativeAd()
            adLoader?.callback?.onAdVisibilityChanged()
        }

        AdSdkManager.commercialCallback?.onCardAdRemoved()

        cardShowing = false
    }

    // ── isConfigReady ─────────────────────────────────────────────────────────

    /**
     * Returns true if a custom config is selected, selecting one first if none is.
     */
    fun isConfigReady(): Boolean {
        // An existing selection is reused until dismissCard clears it.
        if (currentConfig != null) return true
        selectWeightedConfig()
        return currentConfig != null
    }

    // ── Custom-ad card ───────────────────────────────────────────────────────

    /**
     * Inflates the native card layout, fills it with [currentConfig] data,
     * then attaches it to the content view and schedules the dismiss timer.
     * The WebView is wired to [handleCtaClick] and [handleDeepLinkClick].
     */
    fun showCard() {
        cardType = StringTable.decode("", "")
        cardShowing = true
        // Offline, a new config is picked. Online, the one already held is kept.
        if (!NetworkMonitor.isNetworkConnected()) {
            selectWeightedConfig()
        }

        val activeActivity = AdSdkManager.currentActivityRef.get() ?: return
        if (currentConfig == null) return

        // Inflated without a parent, so the XML root's layout params are ignored. attachCard
        // supplies them.
        val cardView  = LayoutInflater.from(activeActivity).inflate(R.layout.wsdk_ad_admob_native_card, null)
        cardViewRef   = SoftReference(cardView)

        val imgContent        = cardView.findViewById<ImageView>(R.id.ad_content)
        val imgAppIcon        = cardView.findViewById<ImageView>(R.id.ad_app_icon)
        val tvHeadline        = cardView.findViewById<TextView>(R.id.ad_headline)
        val tvBody            = cardView.findViewById<TextView>(R.id.ad_body)
        val btnCallToAction   = cardView.findViewById<Button>(R.id.ad_call_to_action)

        // Load banner image
        if (currentConfig!!.bannerUrl.startsWith(StringTable.decode("", ""))) {
            Glide.with(cardView).load(currentConfig!!.bannerUrl).into(imgContent)
        } else {
            val res = activeActivity.resources.getIdentifier(
                currentConfig!!.bannerUrl, StringTable.decode("", ""), activeActivity.packageName)
            Glide.with(cardView).load(res).into(imgContent)
        }

        // Load app icon
        if (currentConfig!!.appIconUrl.startsWith(StringTable.decode("", ""))) {
            Glide.with(cardView).load(currentConfig!!.appIconUrl).into(imgAppIcon)
        } else {
            val res = activeActivity.resources.getIdentifier(
                currentConfig!!.appIconUrl, StringTable.decode("", ""), activeActivity.packageName)
            Glide.with(cardView).load(res).into(imgAppIcon)
        }

        tvHeadline.text = currentConfig!!.appName
        tvBody.text     = currentConfig!!.adDescription
        btnCallToAction.text = StringTable.decode("", "")

        // Configure WebView
        val webView = cardView.findViewById<WebView>(R.id.webView)
        webView.settings.apply {
            javaScriptEnabled                 = true
            domStorageEnabled                 = true
            useWideViewPort                   = true
            loadWithOverviewMode              = true
            cacheMode                         = WebSettings.LOAD_DEFAULT
            allowFileAccess                   = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically          = true
            defaultTextEncodingName           = StringTable.decode("", "")
        }
        webView.webViewClient = DeepLinkWebViewClient()

        // Click handlers
        cardView.setOnClickListener        { handleCtaClick(webView, it) }
        btnCallToAction.setOnClickListener { handleDeepLinkClick(webView, it) }

        // Sponsor button
        cardView.findViewById<ImageView>(R.id.iv_sponsor).apply {
            visibility = View.VISIBLE
            setOnClickListener(::onSponsorClick)
        }

        attachCard(cardView, activeActivity)
    }

    // ── Admob native card ─────────────────────────────────────────────────────

    /**
     * Inflates the native card layout, binds the native ad held by [loader]
     * to it and attaches the card to the activity.
     */
    fun showNativeAd(
        activity: Activity,
        loader: NativeAdLoader
    ) {
        cardShowing = true
        cardType = StringTable.decode("", "")
        adLoader = loader

        val inflater  = LayoutInflater.from(activity)
        val cardView: View = inflater.inflate(R.layout.wsdk_ad_admob_native_card, null)
        cardViewRef   = SoftReference(cardView)

        val nativeAdView = cardView.findViewById<NativeAdView>(R.id.native_ad_view)
        val imgAdMedia   = cardView.findViewById<MediaView>(R.id.ad_media)
        val imgAppIcon   = cardView.findViewById<ImageView>(R.id.ad_app_icon)
        val tvHeadline   = cardView.findViewById<TextView>(R.id.ad_headline)
        val tvBody       = cardView.findViewById<TextView>(R.id.ad_body)
        val btnCta       = cardView.findViewById<Button>(R.id.ad_call_to_action)

        // AdMob needs the asset views registered before setNativeAd so clicks and impressions are
        // tied to them.
        nativeAdView.mediaView    = imgAdMedia
        nativeAdView.iconView     = imgAppIcon
        nativeAdView.headlineView = tvHeadline
        nativeAdView.bodyView     = tvBody
        nativeAdView.callToActionView = btnCta

        // With no loaded ad, the empty card is still attached and the timer still starts.
        val nativeAd = loader.nativeAd
        if (nativeAd != null) {
            tvHeadline.text = nativeAd.headline
            imgAdMedia.setMediaContent(nativeAd.mediaContent)
            imgAdMedia.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            // INVISIBLE keeps the body and CTA space so the layout does not shift. A missing icon
            // uses GONE and collapses.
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
            nativeAdView.setNativeAd(nativeAd)

            val mc = nativeAd.mediaContent
            val vc = mc?.videoController
            // vc can only be non-null when mc is non-null.
            if (vc != null && mc!!.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoEnd() { super.onVideoEnd() }
                })
            }
        }
        attachCard(cardView, activity)
    }

    // ── URL link handler ──────────────────────────────────────────────────────

    /**
     * Opens [url] with an [Intent], limited to [packageName] when one is given.
     * If the card config asks for it, the card is then dismissed and the next
     * ad is dispatched.
     */
    private fun launchIntent(url: String, packageName: String?) {
        if (url.isNotEmpty()) {
            val intent = Intent(StringTable.decode("", ""))
            intent.data = Uri.parse(url)
            // An empty package name leaves the intent open to any handler. The sponsor button
            // always passes "".
            if (!packageName.isNullOrEmpty()) intent.setPackage(packageName)
            try {
                val activity = AdSdkManager.currentActivityRef.get()
                activity?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
        // Entry 4 equal to 1 dismisses the card after a click, even when the URL was empty or no
        // activity could handle it.
        val cardConfig = RemoteConfig.getCardConfig()
        if (cardConfig != null && cardConfig.size >= 5) {
            if (cardConfig[4] == 1) {
                dismissCard()
                // The next banner is shown only when the dispatcher is active and has a refresh
                // pending.
                if (AdDispatcher.isActive && AdDispatcher.pendingRefresh) {
                    AdDispatcher.showBanner(AdDispatcher.getBannerPosition())
                }
            }
        }
    }

    // ── Weighted config selector ──────────────────────────────────────────────

    /**
     * Performs a weighted random selection from [ClipboardUtil.customAdConfigs].
     * If remote promotion weights are present, each config's weight is updated
     * from the matching promotion entry; only configs present in the promotion
     * list are candidates when promotion data exists.
     * Results are stored in [currentConfig].
     */
    private fun selectWeightedConfig() {
        val customApps = ClipboardUtil.getAdConfigs()
        val promotions = RemoteConfig.getPromotionWeights()
        // With no local configs, this returns without touching currentConfig.
        if (customApps.isNullOrEmpty()) return

        // Build the weighted list
        val intervals  = ArrayList<CustomAdConfig>()
        var cumulative = 0.0

        if (promotions.isNullOrEmpty()) {
            // 无推广权重：直接用本地 config 的原始 weight，全部纳入随机
            for (config in customApps) {
                config.minRam = cumulative
                cumulative   += config.weight
                config.maxRam = cumulative
                intervals.add(config)
            }
        } else {
            // 有推广权重：仅以匹配到推广项的本地 config 为候选
            for (localConfig in customApps) {
                for (promo in promotions) {
                    // A local config is added once for each promotion entry with the same
                    // packName, so duplicate entries raise its share.
                    if (promo.packName == localConfig.packName) {
                        localConfig.weight = promo.weight
                        localConfig.minRam = cumulative
                        cumulative        += localConfig.weight
                        localConfig.maxRam = cumulative
                        intervals.add(localConfig)
                    }
                }
            }
            // 无任何匹配则回退全部
            if (intervals.isEmpty()) intervals.addAll(customApps)
        }
        // Ranges are rebuilt over the final candidate list so they run contiguously from 0 to the
        // total. The fallback path adds configs whose ranges were never set in this call. For
        // example, weights 2, 3 and 5 give [0,2), [2,5) and [5,10).
        cumulative = 0.0
        for (config in intervals) {
            config.minRam = cumulative
            cumulative += config.weight
            config.maxRam = cumulative
        }

        // Compute totalWeight
        val totalWeight = intervals.sumOf { it.weight }

        // Random hit
        val vv = Random().nextDouble() * totalWeight

        for (config in intervals) {
            if (vv >= config.minRam && vv < config.maxRam) {
                currentConfig = config
                Logger.log(StringTable.decode(
                    "", "") + currentConfig)
                return
            }
        }
    }

    // ── Sponsor button handler ────────────────────────────────────────────────

    /**
     * Opens the URL from [ClipboardUtil.clipboardText] when the user taps the sponsor button.
     */
    private fun onSponsorClick(v: View) {
        val url = ClipboardUtil.clipboardText()
        if (url != null) {
            launchIntent(url, "")
        }
    }

    // ── CTA click handler ─────────────────────────────────────────────────────

    /**
     * Opens [currentConfig.deepLink] in the WebView when the user taps the full card.
     * Fires an analytics event after navigating.
     */
    private fun handleCtaClick(webView: WebView, view: View) {
        if (currentConfig == null) return

        if (!NetworkMonitor.isNetworkConnected()) {
            ToastUtil.showToast(StringTable.decode("", ""))
            return
        }

        webView.loadUrl(currentConfig!!.deepLink)
        AnalyticsTracker.trackIntValue(AdTypeCodes.toAdTypeId(cardType))
    }

    // ── Card attach (shared by showCard and showNativeAd) ────────────────────

    /**
     * Finds the Activity's content view as a [ViewGroup], posts the card layout
     * onto it, then starts the dismiss timer once the card is in the view tree.
     */
    private fun attachCard(cardView: View, activeActivity: Activity) {
        val rootSubview: ViewGroup? = activeActivity.findViewById(android.R.id.content)
        // Kept so dismissCard removes the card from the same parent it was added to.
        containerRef = SoftReference(rootSubview)

        // If the content view is missing, nothing is added and no dismiss timer is scheduled.
        rootSubview?.post {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom)

            val screenWidth = DisplayUtil.getScreenWidth(activeActivity)
            // Height keeps the card's aspect ratio at full screen width, multiplying before
            // dividing to keep integer precision. For example, 640x360 on a 1080 px wide screen
            // gives 360 * 1080 / 640 = 607. Side margins do not reduce the width used here.
            params.height = cardSize.height * screenWidth / cardSize.width

            // Bottom-anchor: card renders at the bottom of the screen
            params.gravity = Gravity.BOTTOM
            cardView.layoutParams = params
            cardView.rotation = cardRotation

            // addView throws for a view that already has a parent. The analytics, callback and
            // counter below still run in that case.
            if (cardView.parent == null) {
                rootSubview.addView(cardView)
            } else {
                Logger.log(StringTable.decode(
                    "", ""))
            }

            AnalyticsTracker.trackCount(AdTypeCodes.toAdTypeId(cardType))
            AdSdkManager.commercialCallback?.onCardAdShow()

            // This persistent counter grows on every attach, starting from the stored value plus
            // one.
            val adCount = PrefsStore.getInstance().getInt(PrefsStore.cardCountKey) + 1
            PrefsStore.getInstance().putInt(adCount, PrefsStore.cardCountKey)
            Logger.log(StringTable.decode(
                "", "") + adCount)

            // The dismiss countdown starts only once the card has been handled on the UI thread.
            scheduleCard()
        }
    }
}
