// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.event

import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the registered listeners; the stand-in sends them no events. */
class EventManager private constructor() {
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun registerListener(listener: Listener?) {
        if (listener != null) listeners.addIfAbsent(listener)
    }

    interface Listener

    companion object {
        private val instance = EventManager()

        @JvmStatic
        fun getInstance(): EventManager = instance
    }
}
