// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.util

import app.dns.HttpDnsService

/** Reports each resolve's time and error code to the APM reporter set on HttpDnsService. */
object ApmStats {
    @JvmStatic
    fun reportAsync(costMillis: Long, code: String) = report("httpdns/async", costMillis, code)

    @JvmStatic
    fun reportSync(costMillis: Long, code: String) = report("httpdns/sync", costMillis, code)

    private fun report(uri: String, costMillis: Long, code: String) {
        HttpDnsService.getInstance()?.callback?.reportReturnCode(code.toIntOrNull() ?: -1, uri, costMillis, code, null)
    }
}
