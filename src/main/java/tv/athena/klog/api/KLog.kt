/*
 * Every public overload goes through write, passing a LogLevel constant for filtering and the
 * matching android.util.Log priority for output. Overloads that take a format go through text
 * first, and lambda overloads call toString on what the lambda returns. logLevel is one shared
 * mutable field, so changing it affects all callers at once.
 */
package tv.athena.klog.api

import android.util.Log

/**
 * Logger facade used across the app; writes through android.util.Log. Messages below [logLevel]
 * (a LogLevel value) are dropped; a format with arguments is expanded with String.format.
 */
object KLog {

    @JvmStatic
    var logLevel: Int = LogLevel.LEVEL_VERBOSE

    /**
     * With no args the format is not parsed, so "100%" is logged as it is. A bad format, such as
     * "%d" given a String, falls back to the format, a space, and the args joined by commas.
     */
    private fun text(format: String, args: Array<out Any?>): String =
        if (args.isEmpty()) format else try {
            String.format(format, *args)
        } catch (e: Exception) {
            format + " " + args.joinToString()
        }

    private fun write(level: Int, priority: Int, tag: String, message: String, t: Throwable? = null) {
        // A message whose level constant is numerically below logLevel returns here without any
        // output.
        if (level < logLevel) return
        // The stack trace of a Throwable goes after a newline, so it appears as part of the same
        // log entry.
        val full = if (t == null) message else message + "\n" + Log.getStackTraceString(t)
        Log.println(priority, tag, full)
    }

    @JvmStatic
    fun v(tag: String, message: String) = write(LogLevel.LEVEL_VERBOSE, Log.VERBOSE, tag, message)

    /**
     * message() runs while the argument is built, before write checks the level, so the lambda is
     * evaluated even for messages that are dropped.
     */
    @JvmStatic
    fun v(tag: String, message: () -> Any) = write(LogLevel.LEVEL_VERBOSE, Log.VERBOSE, tag, message().toString())

    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any?) = write(LogLevel.LEVEL_VERBOSE, Log.VERBOSE, tag, text(format, args))

    @JvmStatic
    fun d(tag: String, message: String) = write(LogLevel.LEVEL_DEBUG, Log.DEBUG, tag, message)

    @JvmStatic
    fun d(tag: String, message: () -> Any) = write(LogLevel.LEVEL_DEBUG, Log.DEBUG, tag, message().toString())

    @JvmStatic
    fun d(tag: String, format: String, vararg args: Any?) = write(LogLevel.LEVEL_DEBUG, Log.DEBUG, tag, text(format, args))

    @JvmStatic
    fun i(tag: String, message: String) = write(LogLevel.LEVEL_INFO, Log.INFO, tag, message)

    @JvmStatic
    fun i(tag: String, message: () -> Any) = write(LogLevel.LEVEL_INFO, Log.INFO, tag, message().toString())

    @JvmStatic
    fun i(tag: String, format: String, vararg args: Any?) = write(LogLevel.LEVEL_INFO, Log.INFO, tag, text(format, args))

    @JvmStatic
    fun w(tag: String, message: String) = write(LogLevel.LEVEL_WARN, Log.WARN, tag, message)

    @JvmStatic
    fun w(tag: String, message: () -> Any) = write(LogLevel.LEVEL_WARN, Log.WARN, tag, message().toString())

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) = write(LogLevel.LEVEL_WARN, Log.WARN, tag, text(format, args))

    @JvmStatic
    fun e(tag: String, message: String) = write(LogLevel.LEVEL_ERROR, Log.ERROR, tag, message)

    /**
     * A call such as e(tag, "text", err) resolves to this overload rather than the vararg one,
     * because Kotlin prefers the overload without varargs, and the text is not passed through
     * String.format.
     */
    @JvmStatic
    fun e(tag: String, message: String, t: Throwable?) = write(LogLevel.LEVEL_ERROR, Log.ERROR, tag, message, t)

    @JvmStatic
    fun e(tag: String, message: () -> Any) = write(LogLevel.LEVEL_ERROR, Log.ERROR, tag, message().toString())

    @JvmStatic
    fun e(tag: String, message: () -> Any, t: Throwable?) = write(LogLevel.LEVEL_ERROR, Log.ERROR, tag, message().toString(), t)

    /**
     * The Throwable comes before the args so that it is never taken as a format argument.
     */
    @JvmStatic
    fun e(tag: String, format: String, t: Throwable?, vararg args: Any?) = write(LogLevel.LEVEL_ERROR, Log.ERROR, tag, text(format, args), t)

    @JvmStatic
    fun e(tag: String, format: String, vararg args: Any?) = write(LogLevel.LEVEL_ERROR, Log.ERROR, tag, text(format, args))
}
