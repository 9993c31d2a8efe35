// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Runs the SDK's background lookups on one worker thread. */
class TaskExecutor private constructor() {
    private var executor: ExecutorService? = null
    var callback: Callback? = null

    @Synchronized
    fun execute(task: Runnable) {
        val e = executor ?: Executors.newSingleThreadExecutor { Thread(it, "gslb-task").apply { isDaemon = true } }
            .also { executor = it }
        e.execute(task)
    }

    /** Lets running work finish for up to waitMillis, then drops the worker. */
    @Synchronized
    fun stop(waitMillis: Int) {
        val e = executor ?: return
        executor = null
        e.shutdown()
        e.awaitTermination(waitMillis.toLong(), TimeUnit.MILLISECONDS)
    }

    /** What the app hands in at start (app.net.api.config.DnsConfig); the stand-in reads nothing from it. */
    interface Callback

    companion object {
        private val instance = TaskExecutor()

        @JvmStatic
        fun getInstance(): TaskExecutor = instance
    }
}
