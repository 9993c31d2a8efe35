// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package com.yy.gslbsdk

/** Hands the SDK's log messages to the listener the app sets. */
object GslbEvent {
    @Volatile
    private var listener: a_2? = null

    fun setListener(listener: a_2?) {
        this.listener = listener
    }

    fun onMessage(msg: String) {
        listener?.onMessage(msg)
    }

    fun interface a_2 {
        fun onMessage(msg: String)
    }
}
