/*
 * Static adapter that forwards each message to the facade class of the same name. The message is
 * passed as the argument of a fixed "%s" pattern rather than as the pattern itself.
 */
package app.log;

/**
 * Plain-message log calls of the performance monitors, written to the sink of
 * {@link app.log.facade.PerfLog}.
 */
public final class PerfLog {
    private PerfLog() {
    }

    public static void log(String tag, String msg) {
        app.log.facade.PerfLog.info(tag, "%s", msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        app.log.facade.PerfLog.infoWithThrowable(tag, t, "%s", msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        app.log.facade.PerfLog.fatalWithThrowable(tag, t, "%s", msg);
    }

    /**
     * This differs from logError only in argument order; both go to the fatal level.
     */
    public static void error(String tag, Throwable t, String msg) {
        app.log.facade.PerfLog.fatalWithThrowable(tag, t, "%s", msg);
    }
}
