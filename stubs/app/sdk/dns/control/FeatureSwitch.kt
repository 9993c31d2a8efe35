// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.control

class FeatureSwitch private constructor() {
    @Volatile
    var isEnabled: Boolean = true

    companion object {
        private val instance = FeatureSwitch()

        @JvmStatic
        fun getInstance(): FeatureSwitch = instance
    }
}
