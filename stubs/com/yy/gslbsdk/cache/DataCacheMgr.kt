// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package com.yy.gslbsdk.cache

import android.content.Context
import android.content.SharedPreferences
import app.sdk.dns.net.NetStatusInfo
import app.sdk.dns.util.SdkConfig

/** Keeps the pre-resolve host list in preferences and tells the current network. */
object DataCacheMgr {
    private const val PREFS = "gslb_cache"
    private const val KEY_PRE_RESOLVE = "pre_resolve_hosts"
    private var prefs: SharedPreferences? = null

    fun initSharedPreference() {
        prefs = SdkConfig.appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    fun setListPreResolveHost(hosts: List<String>?) {
        prefs?.edit()?.putString(KEY_PRE_RESOLVE, hosts.orEmpty().joinToString(","))?.apply()
    }

    fun getListPreResolveHost(context: Context?): List<String> {
        val saved = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getString(KEY_PRE_RESOLVE, "")
        return saved.orEmpty().split(',').filter { it.isNotBlank() }
    }

    fun getCachedNetStatusInfo(): NetStatusInfo = NetStatusInfo.current(SdkConfig.appContext)

    /** Account and network type, so that results of different networks can be kept apart. */
    fun getIdentity(context: Context?): String = "${SdkConfig.accountId}_${NetStatusInfo.current(context).netType}"
}
