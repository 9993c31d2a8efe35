// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.util

import java.util.Locale

object HostUtil {
    private val HOST = Regex("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.?$")

    @JvmStatic
    fun isValidHost(host: String?): Boolean {
        val h = host?.trim() ?: return false
        return h.isNotEmpty() && h.length <= 253 && HOST.matches(h)
    }

    @JvmStatic
    fun formatHost(host: String): String = host.trim().lowercase(Locale.ROOT).removeSuffix(".")
}
