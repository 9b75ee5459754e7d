package ad.callback

import android.app.Activity
import strings.StringDecoder

abstract class AdNetwork {
    abstract fun getBannerAdapter(): AdAdapter?

    abstract fun getInterstitialAdapter(): AdAdapter?

    abstract fun getNativeAdapter(): AdAdapter?

    abstract fun getRewardedAdapter(): AdAdapter?

    abstract fun getSplashAdapter(): AdAdapter?

    abstract fun initialize(
        activity: Activity,
        appId: String
    )

    abstract fun isSupported(): Boolean

    abstract fun release()

    fun adapterFor(placementId: String): AdAdapter? {
        when (placementId) {
            StringDecoder.decode(
                "",
                ""
            ) -> return this.getRewardedAdapter()
            StringDecoder.decode(
                "",
                ""
            ) -> return this.getBannerAdapter()
            StringDecoder.decode(
                "",
                ""
            ) -> {
                this.release()
                return null
            }
            StringDecoder.decode(
                "",
                ""
            ) -> return this.getSplashAdapter()
            StringDecoder.decode(
                "",
                ""
            ) -> return this.getNativeAdapter()
            StringDecoder.decode(
                "",
                ""
            ) -> return this.getInterstitialAdapter()
        }
        return null
    }
}
