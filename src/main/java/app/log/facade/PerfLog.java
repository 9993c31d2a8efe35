/*
 * Static logging facade: each method formats its pattern with String.format and hands the result
 * to one shared PerfCallback, which is a NoopLogger until setCallback installs another. Only the
 * plain level methods of the callback are called; the WithThrowable variants pass the cause as an
 * extra trailing argument to that same plain method.
 */
package app.log.facade;

public class PerfLog {
    /**
     * Public and mutable, so it can be replaced directly as well as through setCallback; every
     * call reads it at call time.
     */
    public static PerfCallback logger = new NoopLogger();

    public static void debug(String logTag, String format, Object... formatArgs) {
        // Formatting runs here, before the sink sees anything, so a bad pattern throws
        // IllegalFormatException even when the sink drops the message.
        logger.debug(logTag, String.format(format, formatArgs));
    }

    public static void debugWithThrowable(String logTag, Throwable cause, String format, Object... formatArgs) {
        logger.debug(logTag, String.format(format, formatArgs), cause);
    }

    public static void fatal(String logTag, String format, Object... formatArgs) {
        logger.fatal(logTag, String.format(format, formatArgs));
    }

    public static void fatalWithThrowable(String logTag, Throwable cause, String format, Object... formatArgs) {
        logger.fatal(logTag, String.format(format, formatArgs), cause);
    }

    public static void info(String logTag, String format, Object... formatArgs) {
        logger.info(logTag, String.format(format, formatArgs));
    }

    public static void infoWithThrowable(String logTag, Throwable cause, String format, Object... formatArgs) {
        logger.info(logTag, String.format(format, formatArgs), cause);
    }

    public static void setCallback(PerfCallback callback) {
        // A null callback is ignored and the current sink stays in place.
        if (callback != null) {
            logger = callback;
        }
    }

    public static void verbose(String logTag, String format, Object... formatArgs) {
        logger.verbose(logTag, String.format(format, formatArgs));
    }

    public static void verboseWithThrowable(String logTag, Throwable cause, String format, Object... formatArgs) {
        logger.verbose(logTag, String.format(format, formatArgs), cause);
    }

    public static void warn(String logTag, String format, Object... formatArgs) {
        logger.warn(logTag, String.format(format, formatArgs));
    }

    public static void warnWithThrowable(String logTag, Throwable cause, String format, Object... formatArgs) {
        logger.warn(logTag, String.format(format, formatArgs), cause);
    }
}
