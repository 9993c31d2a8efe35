/*
 * One static proxy receives every report. setHiidoProxy replaces it, and passing null turns
 * reporting off again.
 */
package tv.athena.util.hiido

/**
 * Entry for statistics from tv.athena utilities. Calls made before a proxy is installed are dropped.
 */
object HiidoUtils {
    /**
     * Volatile, so a proxy set on one thread is seen by threads that report.
     */
    @Volatile
    private var hiidoProxy: IHiidoApi? = null

    @JvmStatic
    fun setHiidoProxy(proxy: IHiidoApi?) {
        hiidoProxy = proxy
    }

    @JvmStatic
    fun reportReturnCode(sCode: Int, uri: String?, timeConsumption: Long, retCode: String) {
        // A null uri is sent as "".
        hiidoProxy?.reportReturnCode(sCode, uri.orEmpty(), timeConsumption, retCode)
    }
}
