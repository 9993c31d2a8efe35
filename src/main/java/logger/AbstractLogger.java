/*
 * Base for loggers that funnels every logging overload into one private path. That path takes the
 * calling thread's pending tag, asks isLoggable, applies String.format when arguments are given,
 * appends the throwable's stack trace and passes the text to the abstract println. Subclasses
 * supply println and may override isLoggable or consumeTag. Because tag() stores the tag until the
 * next log call on the same thread, it must directly precede the call it is meant for.
 */
package logger;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class AbstractLogger implements Logger {

    /**
     * Pending tag for the calling thread only; a ThreadLocal keeps tags set by concurrent threads
     * from attaching to each other's records.
     */
    public ThreadLocal<String> tag = new ThreadLocal<String>();

    private void logInternal(int priority, Throwable tr, String message, Object... args) {
        // The tag is consumed before the isLoggable check, so a call that is filtered out still
        // clears it.
        String tag = consumeTag();
        if (!isLoggable(tag, priority)) {
            return;
        }
        // Formatting runs only with a non-empty message and at least one argument: "id=%d" with
        // {5} becomes "id=5", while a message passed without arguments is kept as written, so a
        // literal % is left untouched there.
        if (!TextUtils.isEmpty(message) && args != null && args.length > 0) {
            message = String.format(message, args);
        }
        // With a throwable and no message, the record is the stack trace alone; with both, the
        // trace follows the message on a new line.
        if (TextUtils.isEmpty(message)) {
            message = stackTraceToString(tr);
        } else {
            message += '\n' + stackTraceToString(tr);
        }
        // A record is printed only when the combined text is non-empty; e.g. a null message with a
        // null throwable prints nothing.
        if (TextUtils.isEmpty(message)) {

        } else {
            println(priority, tag, message, tr);
        }

    }

    /**
     * Receives the final text, which already contains any stack trace; tr is passed as well for
     * implementations that want it.
     */
    public abstract void println(int priority, String tag, @NonNull String message, Throwable tr);

    @Override
    public final void log(int priority, String message, Object... args) {
        logInternal(priority, null, message, args);
    }

    @Override
    public final void debug(Throwable throwable, String message, Object... args) {
        logInternal(Log.DEBUG, throwable, message, args);
    }

    @Override
    public final void error(String message, Object... args) {
        logInternal(Log.ERROR, null, message, args);
    }

    @Override
    public final void warn(String message, Object... args) {
        logInternal(Log.WARN, null, message, args);
    }

    @Override
    public final void wtf(String message, Object... args) {
        logInternal(Log.ASSERT, null, message, args);
    }

    @Override
    public final void logWithThrowable(int priority, Throwable throwable, String message, Object... args) {
        logInternal(priority, throwable, message, args);
    }

    @Override
    public final void wtf(Throwable t) {
        logInternal(Log.ASSERT, t, null);
    }

    @Override
    public final void wtf(Throwable t, String message, Object... args) {
        logInternal(Log.ASSERT, t, message, args);
    }

    @Override
    public final void verbose(String message, Object... args) {
        logInternal(Log.VERBOSE, null, message, args);
    }

    @Override
    public final void error(Throwable throwable) {
        logInternal(Log.ERROR, throwable, null);
    }

    @Override
    public final void verbose(Throwable t) {
        logInternal(Log.VERBOSE, t, null);
    }

    @Override
    public final void info(String message, Object... args) {
        logInternal(Log.INFO, null, message, args);
    }

    @Override
    public final void error(Throwable throwable, String message, Object... args) {
        logInternal(Log.ERROR, throwable, message, args);
    }

    @Override
    public final void verbose(Throwable t, String message, Object... args) {
        logInternal(Log.VERBOSE, t, message, args);
    }

    @Override
    public final void warn(Throwable throwable) {
        logInternal(Log.WARN, throwable, null);
    }

    @Override
    public final void warn(Throwable throwable, String message, Object... args) {
        logInternal(Log.WARN, throwable, message, args);
    }

    @Override
    public final void debug(Throwable t) {
        logInternal(Log.DEBUG, t, null);
    }

    @Override
    public final void debug(String message, Object... args) {
        logInternal(Log.DEBUG, null, message, args);
    }

    @Override
    public final void info(Throwable throwable, String message, Object... args) {
        logInternal(Log.INFO, throwable, message, args);
    }

    @Override
    public final void logThrowable(int priority, Throwable t) {
        logInternal(priority, t, null);
    }

    @Override
    public final void info(Throwable t) {
        logInternal(Log.INFO, t, null);
    }

    @Override
    public final Logger tag(String tag) {
        this.tag.set(tag);
        return this;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return true;
    }

    /**
     * Returns "" for null so callers can concatenate the result; the writer is flushed before the
     * buffer is read.
     */
    public final String stackTraceToString(Throwable t) {
        if (t == null) {
            return "";
        }

        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        t.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }

    /**
     * 获取一次tag后，会remove。
     * <p>如果不允许tag，在{@link #isLoggable}方法中屏蔽</p>
     */
    public String consumeTag() {
        // Null when tag() has not been called on this thread since the last log call.
        String tag = this.tag.get();
        if (tag != null) {
            this.tag.remove();
        }
        return tag;
    }
}
