package app.log.facade;

/**
 * Default sink: it drops each message. PerfLog formats before it calls debug, fatal, info, verbose
 * or warn, so those take finished text and do not read it as a pattern again; the others still
 * build theirs with String.format, so a malformed pattern or argument mismatch throws to the
 * caller.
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
    }

    @Override
    public void errorWithThrowable(String s, Throwable throwable, String str, Object... objArr) {
        String.format(str, objArr);
    }

    @Override
    public void fatal(String s, String str, Object... objArr) {
    }

    @Override
    public void info(String s, String str, Object... objArr) {
    }

    @Override
    public void verbose(String s, String str, Object... objArr) {
    }

    @Override
    public void warn(String s, String str, Object... objArr) {
    }

    @Override
    public void debugWithThrowable(String s, Throwable throwable, String str, Object... objArr) {
        String.format(str, objArr);
    }
}
