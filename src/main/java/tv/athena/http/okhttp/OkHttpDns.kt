/*
 * Adapts an IDns to OkHttp's Dns, falling back to the system resolver whenever the proxy returns
 * null for a host.
 */
package tv.athena.http.okhttp

import java.net.InetAddress
import java.net.UnknownHostException

import okhttp3.Dns

import tv.athena.http.api.IDns

class OkHttpDns(val proxyDns: IDns) : Dns {

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        return proxyDns.lookup(hostname) ?: Dns.SYSTEM.lookup(hostname)
    }
}
