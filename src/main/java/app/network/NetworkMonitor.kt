/*
 * Keeps a volatile connected flag. It is seeded from the active network when
 * registerNetworkCallback runs. After that, any internet-capable network appearing sets it true,
 * and a lost network makes it recheck the active network.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.helper.ContextHolder

object NetworkMonitor {
    /** Whether a network was up when last seen; followed once [registerNetworkCallback] ran. */
    @Volatile
    var connected = false
        private set

    fun registerNetworkCallback() {
        connected = isNetworkConnected()
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        connectivity().registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                connected = true
            }

            override fun onLost(network: Network) {
                // Rechecked rather than set false, because another network may still be up.
                connected = isNetworkConnected()
            }
        })
    }

    /**
     * A null active network info counts as not connected.
     */
    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean = connectivity().activeNetworkInfo?.isConnected == true

    private fun connectivity(): ConnectivityManager =
        ContextHolder.context.getSystemService(ConnectivityManager::class.java)
}
