// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.cache

import android.content.Context
import app.sdk.dns.resolve.DnsResolver
import com.yy.gslbsdk.cache.DataCacheMgr
import com.yy.gslbsdk.thread.AsynTaskMgr

/** At start, resolves again the hosts saved for pre-resolving; in the background the monitors pause. */
class CacheLoader private constructor() {

    fun load(context: Context?, region: String?) {
        DnsResolver.getInstance().preResolve(DataCacheMgr.getListPreResolveHost(context), true)
    }

    companion object {
        private val instance = CacheLoader()

        @JvmStatic
        fun getInstance(): CacheLoader = instance

        @JvmStatic
        fun onBackgroundChanged(enterBack: Boolean) {
            if (enterBack) AsynTaskMgr.stopMonitors() else AsynTaskMgr.startMonitors()
        }
    }
}
