/*
 * Supplies OkHttp with a Dns that resolves hostnames through an HttpDnsService and falls back to a
 * TimeoutDns. Each lookup tries the service's async path first, then resolveHost if no IPs came
 * back. It turns the returned strings into InetAddress values bound to the hostname, and uses the
 * fallback only when that list ends up empty. The service is built and configured once, when this
 * object is first initialized, and all lookups share it under a fair read lock.
 */
package app.httpdns

import app.camera.util.CommonUtils
import app.dns.DnsResult
import app.dns.HttpDnsService
import app.net.api.config.DnsConfig
import okhttp3.Dns
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import java.net.InetAddress
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * description ： OkHttp Dns
 */
object HttpDnsResolver {
    private const val TAG = "OkHttpDns"
    private const val APP_ID = "YOUR_HTTPDNS_APP_ID"
    /**
     * 7*24*60*60 = 604800, passed to setMaxTimeout when the service is configured.
     */
    private const val DEFAULT_TTL = 7 * 24 * 60 * 60

    private val lock = ReentrantReadWriteLock(true)

    /**
     * HttpDns 解析不到地址时使用的缺省 Dns
     */
    private val timeoutDns: Dns = TimeoutDns(10 * 1000)

    /**
     * Lookups hold only the read lock, so several can run together; finally releases it even if
     * the service throws, and the fallback runs after release.
     */
    private val dns: Dns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            KLog.i(TAG, "hostname begin = $hostname")
            val res = try {
                lock.readLock().lock()

                var result = service.resolveHostAsyncInternal(hostname, true, false)
                if (result.ips.isEmpty()) {
                    KLog.i(TAG, "getIpsByHostAsync isEmpty")
                    result = service.resolveHost(hostname)
                }
                result.toInetAddresses(hostname)
            } finally {
                lock.readLock().unlock()
            }

            // The list is empty when the service returned no IPs or when none of them parsed;
            // either way the lookup goes to timeoutDns.
            return if (res.isEmpty()) {
                timeoutDns.lookup(hostname)
            } else {
                res
            }
        }
    }

    /**
     * Returns the same instance every time; first access to this object also builds and configures
     * service.
     */
    fun getDns(): Dns = dns

    private val service: HttpDnsService = HttpDnsService.initializeWithRegion(
        RuntimeInfo.getSAppContext(),
        APP_ID,
        DnsConfig(),
        CommonUtils.getExtraInfo(),
        CommonUtils.getCountry()
    ).also {
        // 设置是否需要做域名预加载
        it.setPreloadEnabled(true)
        // 对当前使用的域名做预加载
        it.preResolveHosts(arrayListOf("dns-primary.example", "dns-secondary.example"))
        // 设置是否开启日志
        it.setLogEnabled(RuntimeInfo.sIsDebuggable)
        // 设置域名超时时间
        it.setMaxTimeout(DEFAULT_TTL)

        it.setGslbListener(::onMessage)
    }

    private fun onMessage(log: String) {
        KLog.i(TAG, "onMessage $log")
    }

    /**
     * Converts each IP on its own and logs and skips any that throw, so one bad entry does not
     * drop the rest; a null or empty ips list returns an empty list at once.
     */
    private fun DnsResult.toInetAddresses(host: String): List<InetAddress> {
        val addresses = mutableListOf<InetAddress>()
        val datas = this // 获取HTTPDNS解析的结果
        if (datas.ips.isNullOrEmpty()) {
            return addresses
        }
        for (i in datas.ips.indices) {
            try {
                val ipAddress: String = datas.ips[i]
                val address: InetAddress = InetAddress.getByAddress(host, ipToBytes(ipAddress))
                addresses.add(address)
            } catch (e: Throwable) {
                KLog.e("Parse Ip Address Failed!", e.toString())
            }
        }

        if (addresses.isEmpty()) {
            KLog.w(TAG, "lookup host Success! But parseIpv4Address Error! Host: ${this.dataSource} ErrorCode: ${this.errorCode}  IPS: ${this.ips.toMutableList()}")
        } else {
            KLog.i(
                TAG,
                "lookup host Success! hostname:$host mDataSource:${this.dataSource} mErrorCode:${this.errorCode} res.IPList:${this.ips.toMutableList()}"
            )
        }
        return addresses
    }

    private fun ipToBytes(str: String): ByteArray {
        val ret = ByteArray(4)
        val ipArray = str.split("\\.".toRegex()).toTypedArray()
        for (i in 0..3) {
            ret[i] = ipArray[i].toInt().toByte()
        }
        return ret
    }
}
