/*
 * lookup accepts a nullable host and may throw UnknownHostException when it cannot resolve the
 * host.
 */
package tv.athena.http.api

import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Resolves a host for the HTTP client; null lets the system DNS answer.
 */
interface IDns {
    @Throws(UnknownHostException::class)
    fun lookup(host: String?): List<InetAddress>?
}
