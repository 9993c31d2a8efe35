/*
 * httpStart returns an id that httpEnd takes back, while a yyp pair is matched by its request
 * context string.
 */
package tv.athena.util.perf

/**
 * Receiver of the performance events that [PerfUtils] forwards.
 */
interface IPerfApi {

    fun httpStart(scode: Int, uri: String): Int

    fun httpEnd(scode: Int, id: Int, respCode: String)

    fun yypStart(scode: Int, uri: String, reqContext: String)

    fun yypEnd(scode: Int, reqContext: String, respCode: String)
}
