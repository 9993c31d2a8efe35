/*
 * Logging contract: leveled calls (verbose, debug, info, warn, error, wtf) that each take a
 * message with format arguments, a throwable, or both, plus log, logWithThrowable and
 * logThrowable, which take an explicit priority.
 */
package logger;

/**
 * <p>
 * 日志接口
 * </p>
 */
public interface Logger {

    void log(int priority, String message, Object... args);

    void debug(Throwable t);

    void debug(String message, Object... args);

    void debug(Throwable throwable, String message, Object... args);

    void logWithThrowable(int priority, Throwable throwable, String message, Object... args);

    void info(Throwable throwable, String message, Object... args);

    void info(Throwable t);

    void verbose(String message, Object... args);

    void error(String message, Object... args);

    /**
     * Sets the tag for the next call and returns a Logger so that call can be chained on it.
     */
    Logger tag(String tag);

    void warn(String message, Object... args);

    /**
     * Lets an implementation drop records by tag and level.
     */
    boolean isLoggable(String tag, int level);

    void wtf(Throwable t);

    void wtf(Throwable throwable, String message, Object... args);

    void error(Throwable throwable);

    void verbose(Throwable t);

    void info(String message, Object... args);

    void error(Throwable throwable, String message, Object... args);

    void logThrowable(int priority, Throwable t);

    void verbose(Throwable t, String message, Object... args);

    void warn(Throwable throwable);

    void warn(Throwable throwable, String message, Object... args);

    void wtf(String message, Object... args);
}
