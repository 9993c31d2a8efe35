/*
 * Static entry point for logging: each method forwards to one process-wide CompositeLogger, so a
 * record reaches every logger registered through addLogger, and until one is registered the calls
 * do nothing. Registration and logging may happen on different threads, because the composite
 * keeps its children in a copy-on-write list.
 */
package logger;

import java.util.List;

public final class Logs {

    /**
     * Public and static, so replacing this field redirects every call here, including those made
     * through TaggedLogs.
     */
    public static CompositeLogger rootLogger = new CompositeLogger();

    /**
     * Returns false when an equal logger is already registered.
     */
    public static boolean addLogger(Logger logger) {
        return rootLogger.addLogger(logger);
    }

    public static int getLoggerCount() {
        return rootLogger.count();
    }

    public static void debug(String message, Object... args) {
        rootLogger.debug(message, args);
    }

    public static void debug(Throwable t) {
        rootLogger.debug(t);
    }

    public static void debug(Throwable throwable, String message, Object... args) {
        rootLogger.debug(throwable, message, args);
    }

    public static void error(String message, Object... args) {
        rootLogger.error(message, args);
    }

    public static void error(Throwable throwable) {
        rootLogger.error(throwable);
    }

    public static void error(Throwable throwable, String message, Object... args) {
        rootLogger.error(throwable, message, args);
    }

    /**
     * A read-only snapshot of the registered loggers.
     */
    public static List<Logger> getLoggers() {
        return rootLogger.getLoggers();
    }

    public static void info(String message, Object... args) {
        rootLogger.info(message, args);
    }

    public static void info(Throwable throwable) {
        rootLogger.info(throwable);
    }

    public static void info(Throwable throwable, String message, Object... args) {
        rootLogger.info(throwable, message, args);
    }

    public static void log(int priority, String message, Object... args) {
        rootLogger.log(priority, message, args);
    }

    /**
     * Logs only the throwable's stack trace at the given priority.
     */
    public static void logThrowable(int priority, Throwable throwable) {
        rootLogger.logThrowable(priority, throwable);
    }

    public static void logWithThrowable(int priority, Throwable throwable, String message, Object... args) {
        rootLogger.logWithThrowable(priority, throwable, message, args);
    }

    /**
     * Returns false when the logger was not registered.
     */
    public static boolean removeLogger(Logger logger) {
        return rootLogger.removeLogger(logger);
    }

    /**
     * Returns the root composite; chain the logging call right after it on the same thread, e.g.
     * Logs.tag("Net").info("done"), so each child consumes the tag with that call.
     */
    public static Logger tag(String tag) {
        return rootLogger.tag(tag);
    }

    public static void verbose(String message, Object... args) {
        rootLogger.verbose(message, args);
    }

    public static void verbose(Throwable throwable) {
        rootLogger.verbose(throwable);
    }

    public static void verbose(Throwable throwable, String message, Object... args) {
        rootLogger.verbose(throwable, message, args);
    }

    public static void warn(String message, Object... args) {
        rootLogger.warn(message, args);
    }

    public static void warn(Throwable throwable) {
        rootLogger.warn(throwable);
    }

    public static void warn(Throwable throwable, String message, Object... args) {
        rootLogger.warn(throwable, message, args);
    }

    public static void wtf(String message, Object... args) {
        rootLogger.wtf(message, args);
    }

    public static void wtf(Throwable t) {
        rootLogger.wtf(t);
    }

    public static void wtf(Throwable throwable, String message, Object... args) {
        rootLogger.wtf(throwable, message, args);
    }
}
