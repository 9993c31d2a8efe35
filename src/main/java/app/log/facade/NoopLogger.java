package app.log.facade;

/**
 * Default sink: it builds each message with String.format and drops the result, so a malformed
 * pattern or argument mismatch still throws to the caller.
 */
public class NoopLogger implements PerfCallback {
    @Override
    public void wtf(String s, Throwable throwable, String str, Object... objArr) {
        String.format(str, objArr);
    }

    @Override
    public void critical(String s, Throwable throwable, String str, Object... objArr) {
        String.format(str, objArr);
    }

    @Override
    public void severe(String s, Throwable throwable, String str, Object... objArr) {
        String.format(str, objArr);
    }

    @Override
    public void debug(String s, String str, Object... objArr) {
        String.format(str, objArr);
    }

    @Override
    public void errorWithThrowable(String s, Throwable throwable, String str, Object... objArr) {
        String.format(str, objArr);
    }

    @Override
    public void fatal(String s, String str, Object... objArr) {
        String.format(str, objArr);
    }

    @Override
    public void info(String s, String str, Object... objArr) {
        String.format(str, objArr);
    }

    @Override
    public void verbose(String s, String str, Object... objArr) {
        String.format(str, objArr);
    }

    @Override
    public void warn(String s, String str, Object... objArr) {
        String.format(str, objArr);
    }

    @Override
    public void debugWithThrowable(String s, Throwable throwable, String str, Object... objArr) {
        String.format(str, objArr);
    }
}
