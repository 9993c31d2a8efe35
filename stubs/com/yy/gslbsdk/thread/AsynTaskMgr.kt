// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package com.yy.gslbsdk.thread

import app.sdk.dns.resolve.DnsResolver
import com.yy.gslbsdk.cache.DataCacheMgr
import app.sdk.dns.util.SdkConfig
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** The SDK's delayed-task queue; its monitor re-resolves the pre-resolve hosts once per TTL. */
object AsynTaskMgr {
    private var scheduler: ScheduledExecutorService? = null
    private var monitor: ScheduledFuture<*>? = null

    @Synchronized
    fun start() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "gslb-async").apply { isDaemon = true } }
        }
    }

    @Synchronized
    fun stop() {
        stopMonitors()
        scheduler?.shutdownNow()
        scheduler = null
    }

    @Synchronized
    fun postDelayed(task: Runnable, delayMillis: Long) {
        start()
        scheduler?.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun startMonitors() {
        start()
        if (monitor != null) return
        val period = SdkConfig.ttl.toLong()
        monitor = scheduler?.scheduleAtFixedRate({
            DnsResolver.getInstance().preResolve(DataCacheMgr.getListPreResolveHost(SdkConfig.appContext), false)
        }, period, period, TimeUnit.SECONDS)
    }

    @Synchronized
    fun stopMonitors() {
        monitor?.cancel(false)
        monitor = null
    }
}
