/*
 * Static logging front end that forwards each call to the UILog backend held in mLogImpl. When no
 * backend is set, the else branches still compute a string, but it is never used, so nothing is
 * output. The @JvmStatic annotations let Java callers write ULog.d(...) without going through
 * INSTANCE.
 */
package tv.athena.util.log

import android.util.Log
import tv.athena.util.extension.formatCompat

object ULog {
    /**
     * This is a plain mutable property with no backend set by default. Every call reads it afresh,
     * so it can be swapped at any time.
     */
    var mLogImpl: UILog? = null

    @JvmStatic
    fun d(tag: String, message: () -> Any) {
        if (mLogImpl != null) {
            mLogImpl?.d(tag, message)
        } else {
            message.toString()
        }
    }

    @JvmStatic
    fun e(tag: String, message: () -> Any, e: Throwable? = null) {
        if (mLogImpl != null) {
            mLogImpl?.e(tag, message, e)
        } else {
            if (e == null) {
                message.toString()
            } else {
                message.toString() + " \nException occurs at " + Log.getStackTraceString(e) + " \n"
            }

        }
    }

    @JvmStatic
    fun i(tag: String, message: () -> Any) {
        if (mLogImpl != null) {
            mLogImpl?.i(tag, message)
        } else {
            message.toString()
        }
    }

    @JvmStatic
    fun v(tag: String, message: () -> Any) {
        if (mLogImpl != null) {
            mLogImpl?.v(tag, message)
        } else {
            message.toString()
        }
    }

    @JvmStatic
    fun w(tag: String, message: () -> Any) {
        if (mLogImpl != null) {
            mLogImpl?.w(tag, message)
        } else {
            message.toString()
        }
    }

    @JvmStatic
    fun d(tag: String, format: String, vararg args: Any) {
        if (mLogImpl != null) {
            // The spread operator (*) passes the elements through as varargs. Passing args alone
            // would give the backend one Array argument instead.
            mLogImpl?.d(tag, format, *args)
        } else {
            format.formatCompat(*args)
        }
    }

    @JvmStatic
    fun i(tag: String, format: String, vararg args: Any) {
        if (mLogImpl != null) {
            mLogImpl?.i(tag, format, *args)
        } else {
            format.formatCompat(*args)
        }
    }

    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any) {
        if (mLogImpl != null) {
            mLogImpl?.v(tag, format, *args)
        } else {
            format.formatCompat(*args)
        }
    }

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any) {
        if (mLogImpl != null) {
            mLogImpl?.w(tag, format, *args)
        } else {
            format.formatCompat(*args)
        }
    }

    /**
     * The error parameter comes before the varargs, so positional arguments land in it first. A
     * Kotlin caller passing format arguments without a Throwable must pass null explicitly or name
     * the args.
     */
    @JvmStatic
    fun e(tag: String, format: String, error: Throwable? = null, vararg args: Any) {
        if (mLogImpl != null) {
            mLogImpl?.e(tag, format, error, *args)
        } else {
            // The stack trace is appended to the format before formatCompat runs, so the args are
            // applied to the combined text.
            if (error != null) {
                (format + " \nException occurs at " + Log.getStackTraceString(error)).formatCompat(*args)
            } else {
                format.formatCompat(*args)
            }
        }
    }
}
