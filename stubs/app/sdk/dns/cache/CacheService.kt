// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.cache

import app.sdk.dns.resolve.HostCache

/** Cache mode 0 turns the address cache off, any other mode on. */
class CacheService private constructor() {

    fun start() {
        HostCache.getInstance().clearExpired()
    }

    fun setCacheMode(cacheMode: Int) {
        HostCache.getInstance().enabled = cacheMode != 0
    }

    companion object {
        private val instance = CacheService()

        @JvmStatic
        fun getInstance(): CacheService = instance
    }
}
