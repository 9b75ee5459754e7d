package ad.callback

/**
 * The events of one ad placement: request sent, clicked, shown, loaded, load failed, show failed,
 * closed and skipped.
 */
interface AdCallback {
    fun onAdLoaded()

    fun onAdClicked(adName: String?)

    /**
     * Every argument may be null, and the defaults let a caller pass only what it knows.
     */
    fun onAdStarted(adName: String? = null)

    fun onAdProgress(adapter: AdAdapter?, progress: Float?)

    fun onAdFailed(code: Int? = null, message: String? = null, errorCode: Float? = null)

    fun onAdShowFailed(result: Int? = null, message: String? = null, logId: String? = null)

    fun onAdVisibilityChanged(hasClick: Boolean = false, positionId: String? = null)

    fun onAdSkipped(adName: String?)
}
