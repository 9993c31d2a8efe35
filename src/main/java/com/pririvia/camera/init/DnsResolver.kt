/*
 * Resolves host names for the HTTP client through HttpDnsResolver, returning null without a lookup
 * for a null or empty host.
 */
package com.pririvia.camera.init

import app.httpdns.HttpDnsResolver
import tv.athena.http.api.IDns
import java.net.InetAddress
import java.net.UnknownHostException

class DnsResolver : IDns {
    @Throws(UnknownHostException::class)
    override fun lookup(host: String?): List<InetAddress>? {
        return if (host.isNullOrEmpty()) null else HttpDnsResolver.getDns().lookup(host)
    }
}
