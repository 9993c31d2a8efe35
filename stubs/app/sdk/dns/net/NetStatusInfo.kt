// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.net

import android.content.Context
import android.net.ConnectivityManager

/** The network in use when a batch of hosts is resolved; netType -1 means none. */
class NetStatusInfo(val netType: Int) {
    companion object {
        @Suppress("DEPRECATION")
        fun current(context: Context?): NetStatusInfo {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            return NetStatusInfo(cm?.activeNetworkInfo?.type ?: -1)
        }
    }
}
