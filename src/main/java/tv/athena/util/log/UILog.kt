/*
 * Defines the logging backend contract: every level takes either a format string with arguments or
 * a message lambda, and the error level also takes an optional Throwable.
 */
package tv.athena.util.log

interface UILog {
    fun d(tag: String, format: String, vararg args: Any)
    fun d(tag: String, message: () -> Any)
    fun i(tag: String, format: String, vararg args: Any)
    fun i(tag: String, message: () -> Any)
    fun v(tag: String, format: String, vararg args: Any)
    fun v(tag: String, message: () -> Any)
    fun w(tag: String, format: String, vararg args: Any)
    fun w(tag: String, message: () -> Any)
    fun e(tag: String, format: String, error: Throwable? = null, vararg args: Any)
    fun e(tag: String, message: () -> Any, e: Throwable? = null)
}
