package ad.appopen

import android.app.Application
import ads.core.AdRegistry
import com.google.android.gms.ads.MobileAds

object AppOpenAdInitializer {
    /**
     * Set only by the MobileAds completion callback, and read as the network's isSupported.
     */
    var initialized = false
        private set

    /** Starts the AdMob SDK; once it is up the registry preloads the types it serves. */
    fun init(app: Application) {
        MobileAds.initialize(app) {
            initialized = true
            AdRegistry.preloadAds()
        }
    }
}
