/*
 * Receives Log2 output; in error, message and throwable may each be null.
 */
package app.log

interface LogSink {
    fun info(tag: String, message: String)
    fun error(tag: String, message: String?, throwable: Throwable?)
}
