package perf.common.log;

/**
 * Stand-in for the performance SDK's log (outside code, not served): writes to the app's
 * performance log, {@link app.log.facade.PerfLog}.
 */
public class PerfLog {
    public static void debug(String tag, String msg) {
        app.log.facade.PerfLog.debug(tag, "%s", msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        app.log.facade.PerfLog.fatalWithThrowable(tag, t, "%s", msg);
    }

    public static void exception(String tag, Throwable t, String msg) {
        app.log.facade.PerfLog.fatalWithThrowable(tag, t, "%s", msg);
    }
}
