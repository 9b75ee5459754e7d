package ad.callback

import ad.appopen.AppOpenNetwork
import ad.custom.CustomAdManager
import ad.levelplay.AdNetworkProvider
import strings.StringDecoder

class AdNetworkResolver {
    fun resolveAdNetwork(networkKey: String): AdNetwork? {
        when (networkKey) {
            StringDecoder.decode(
                "",
                ""
            ) -> return AppOpenNetwork
            StringDecoder.decode(
                "",
                ""
            ) -> return CustomAdManager
            StringDecoder.decode(
                "",
                ""
            ) -> return AdNetworkProvider
        }
        return null
    }
}
