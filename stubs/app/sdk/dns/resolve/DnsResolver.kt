// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.resolve

import app.dns.DnsResult
import app.sdk.dns.executor.TaskExecutor
import app.sdk.dns.net.NetStatusInfo
import app.sdk.dns.util.HostUtil
import app.sdk.dns.util.LogTools
import app.sdk.dns.util.SdkConfig
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Sync resolves look the host up at once; async ones answer from the cache and otherwise start a
 * lookup in the background and return an empty result, as the caller then falls back to a sync one.
 */
class DnsResolver private constructor() {

    fun resolve(host: String, pass: Boolean, async: Boolean, refreshing: Boolean,
                useCache: Boolean, recordIp: Boolean): DnsResult {
        if (async || useCache) {
            HostCache.getInstance().get(host)?.let { return it }
        }
        if (async) {
            TaskExecutor.getInstance().execute(Runnable { lookup(host) })
            return DnsResult().also { it.host = host }
        }
        return lookup(host)
    }

    fun preResolve(hosts: List<String>?, async: Boolean) {
        hosts.orEmpty().filter { HostUtil.isValidHost(it) }.map { HostUtil.formatHost(it) }.forEach { host ->
            if (async) TaskExecutor.getInstance().execute(Runnable { lookup(host) }) else lookup(host)
        }
    }

    fun resolveHosts(netStatusInfo: NetStatusInfo?, hosts: Array<String>, tag: String?) {
        preResolve(hosts.toList(), false)
    }

    /** Looks the host up through the platform and caches what it finds. */
    private fun lookup(host: String): DnsResult {
        val result = DnsResult()
        result.host = host
        result.dataSource = "dns"
        try {
            val addresses = InetAddress.getAllByName(host).mapNotNull { it.hostAddress }
            val (v6, v4) = addresses.partition { it.contains(':') }
            result.ips = v4.toTypedArray()
            result.ipv6s = v6.toTypedArray()
            result.ip = v4.firstOrNull()
            HostCache.getInstance().put(host, addresses, SdkConfig.ttl.toLong())
        } catch (e: Exception) {
            result.errorCode = ERROR_LOOKUP
            LogTools.error("lookup $host failed: $e")
        }
        return result
    }

    companion object {
        const val ERROR_LOOKUP = 1
        private val instance = DnsResolver()

        @JvmStatic
        fun getInstance(): DnsResolver = instance
    }
}
