/*
 * Static hooks for timing HTTP and yyp requests, delegating to the optional IPerfApi in perfProxy.
 * Without a proxy, each call does nothing.
 */
package tv.athena.util.perf

object PerfUtils {

    var perfProxy: IPerfApi? = null

    @JvmStatic
    fun httpStart(scode: Int, uri: String): Int {
        // The caller passes this id to httpEnd. It is -1 when there is no proxy.
        return perfProxy?.httpStart(scode, uri) ?: -1
    }

    @JvmStatic
    fun httpEnd(scode: Int, id: Int, respCode: String) {
        perfProxy?.httpEnd(scode, id, respCode)
    }

    @JvmStatic
    fun yypStart(scode: Int, uri: String, reqContext: String) {
        perfProxy?.yypStart(scode, uri, reqContext)
    }

    @JvmStatic
    fun yypEnd(scode: Int, reqContext: String, respCode: String) {
        perfProxy?.yypEnd(scode, reqContext, respCode)
    }
}
