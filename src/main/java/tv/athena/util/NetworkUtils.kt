/*
 * Both public checks read the capabilities of the active network through capabilities. That gives
 * null when there is no connectivity service or no active network, which the checks report as not
 * connected and as "none".
 */
package tv.athena.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Connectivity state of the device.
 */
object NetworkUtils {

    private fun capabilities(context: Context): NetworkCapabilities? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        return manager.getNetworkCapabilities(manager.activeNetwork ?: return null)
    }

    @JvmStatic
    fun isConnected(context: Context): Boolean = capabilities(context)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    /** "wifi", "mobile", "ethernet", "other", or "none" when there is no active network. */
    @JvmStatic
    fun getNetworkName(context: Context): String {
        val caps = capabilities(context) ?: return "none"
        // The order of the checks decides the name for a network with several transports: one
        // reporting both Wi-Fi and cellular is named "wifi".
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
}
