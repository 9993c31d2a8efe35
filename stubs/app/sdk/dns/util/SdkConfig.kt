// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.util

import android.content.Context

/** Settings HttpDnsService writes at start and through its setters. */
object SdkConfig {
    @JvmField var appContext: Context? = null
    @JvmField var accountId: String = ""
    @JvmField var deviceId: String = ""
    @JvmField var region: String = "CN"
    @JvmField val customHosts: MutableList<String> = ArrayList()
    @JvmField var logEnabled: Boolean = false
    /** Seconds a resolved address stays in the cache. */
    @JvmField var ttl: Int = 600
    @JvmField var preloadEnabled: Boolean = false
    @JvmField var backgroundModel: Boolean = false
    /** Seconds. */
    @JvmField var maxTimeout: Int = 10
}
