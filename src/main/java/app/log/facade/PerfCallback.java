/*
 * Declares the sink that PerfLog routes its messages to: five level methods take a tag and text
 * that PerfLog has already formatted, and five take a throwable plus a pattern with arguments.
 */
package app.log.facade;

public interface PerfCallback {
    void wtf(String tag, Throwable th, String str, Object... objArr);

    void critical(String tag, Throwable th, String str, Object... objArr);

    void severe(String tag, Throwable th, String str, Object... objArr);

    void debug(String tag, String msg, Object... objArr);

    void debugWithThrowable(String tag, Throwable th, String str, 
                            Object... objArr);

    void errorWithThrowable(String tag, Throwable th, String str, 
                            Object... objArr);

    void fatal(String tag, String msg, Object... objArr);

    void info(String tag, String msg, Object... objArr);

    void verbose(String tag, String msg, Object... objArr);

    void warn(String tag, String msg, Object... objArr);
}
