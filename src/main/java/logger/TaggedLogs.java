/*
 * Static helpers that take the tag as the first argument and run Logs.tag(tag) followed at once by
 * the matching Logs-level call. The tag is therefore set and consumed on the same thread, with no
 * other logging call from that thread in between.
 */
package logger;

/**
 * A null or empty tag leaves LogcatLogger to derive one from the stack, and since TaggedLogs is
 * not among its skipped classes, that frame yields the tag "TaggedLogs".
 */
public class TaggedLogs {

    public static void debug(String tag, String message, Object... args) {
        // E.g. debug("Net", "code=%d", 404) sets "Net" on every registered logger and logs
        // "code=404" at DEBUG.
        Logs.tag(tag).debug(message, args);
    }

    /**
     * Logs the stack trace alone under the given tag.
     */
    public static void debug(String tag, Throwable t) {
        Logs.tag(tag).debug(t);
    }

    public static void debug(String tag, Throwable throwable, String message, Object... args) {
        Logs.tag(tag).debug(throwable, message, args);
    }

    public static void error(String tag, String message, Object... args) {
        Logs.tag(tag).error(message, args);
    }

    public static void error(String tag, Throwable throwable) {
        Logs.tag(tag).error(throwable);
    }

    public static void error(String tag, Throwable throwable, String message, Object... args) {
        Logs.tag(tag).error(throwable, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        Logs.tag(tag).info(message, args);
    }

    public static void info(String tag, Throwable throwable) {
        Logs.tag(tag).info(throwable);
    }

    public static void info(String tag, Throwable throwable, String message, Object... args) {
        Logs.tag(tag).info(throwable, message, args);
    }

    /**
     * The tag comes before the priority here, unlike in Logs.log.
     */
    public static void log(String tag, int priority, String message, Object... args) {
        Logs.tag(tag).log(priority, message, args);
    }

    /**
     * Tag, then priority, then the throwable whose stack trace is logged.
     */
    public static void logThrowable(String tag, int priority, Throwable throwable) {
        Logs.tag(tag).logThrowable(priority, throwable);
    }

    public static void logWithThrowable(String tag, int priority, Throwable throwable, String message, Object... args) {
        Logs.tag(tag).logWithThrowable(priority, throwable, message, args);
    }

    public static void verbose(String tag, String message, Object... args) {
        Logs.tag(tag).verbose(message, args);
    }

    public static void verbose(String tag, Throwable throwable) {
        Logs.tag(tag).verbose(throwable);
    }

    public static void verbose(String tag, Throwable throwable, String message, Object... args) {
        Logs.tag(tag).verbose(throwable, message, args);
    }

    public static void warn(String tag, String message, Object... args) {
        Logs.tag(tag).warn(message, args);
    }

    public static void warn(String tag, Throwable throwable) {
        Logs.tag(tag).warn(throwable);
    }

    public static void warn(String tag, Throwable throwable, String message, Object... args) {
        Logs.tag(tag).warn(throwable, message, args);
    }

    public static void wtf(String tag, String message, Object... args) {
        Logs.tag(tag).wtf(message, args);
    }

    public static void wtf(String tag, Throwable t) {
        Logs.tag(tag).wtf(t);
    }

    public static void wtf(String tag, Throwable throwable, String message, Object... args) {
        Logs.tag(tag).wtf(throwable, message, args);
    }
}
