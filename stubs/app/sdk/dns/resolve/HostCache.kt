// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.resolve

import android.os.SystemClock
import app.dns.DnsResult
import app.sdk.dns.util.HostUtil
import java.util.concurrent.ConcurrentHashMap

/** Resolved addresses per host until their TTL runs out. */
class HostCache private constructor() {
    private class Entry(val ips: Array<String>, val ipv6s: Array<String>, val expiresAt: Long)

    private val entries = ConcurrentHashMap<String, Entry>()

    @Volatile
    var enabled = true

    fun canCacheHost(host: String?): Boolean = enabled && HostUtil.isValidHost(host)

    fun putHostIp(host: String, ip: String, ttlSeconds: Long) = put(host, listOf(ip), ttlSeconds)

    /** ips is a comma-separated list; type is not needed, IPv6 addresses are told by their colons. */
    fun setHostIp(host: String, type: Int, ttlSeconds: Int, ips: String?) =
        put(host, ips.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }, ttlSeconds.toLong())

    fun put(host: String, addresses: List<String>, ttlSeconds: Long) {
        if (!canCacheHost(host) || addresses.isEmpty()) return
        val (v6, v4) = addresses.partition { it.contains(':') }
        entries[HostUtil.formatHost(host)] =
            Entry(v4.toTypedArray(), v6.toTypedArray(), SystemClock.elapsedRealtime() + ttlSeconds * 1000)
    }

    /** The cached result, or null when there is none or it has expired. */
    fun get(host: String): DnsResult? {
        val entry = entries[host] ?: return null
        if (entry.expiresAt <= SystemClock.elapsedRealtime()) {
            entries.remove(host, entry)
            return null
        }
        return DnsResult().also {
            it.host = host
            it.ips = entry.ips
            it.ipv6s = entry.ipv6s
            it.ip = entry.ips.firstOrNull()
            it.dataSource = "cache"
        }
    }

    fun clearExpired() {
        val now = SystemClock.elapsedRealtime()
        entries.entries.removeIf { it.value.expiresAt <= now }
    }

    companion object {
        private val instance = HostCache()

        @JvmStatic
        fun getInstance(): HostCache = instance
    }
}
