/*
 * Formats log lines that start with the caller's file name and line number, which it finds by
 * reading the current stack. Most methods are gated on the public static level, on the enabled
 * flag or on a test-address check. Callers share that state, and resetLevel sets level back to
 * debug. A gated method builds its text only when its gate passes and a caller frame is found.
 */
package app.file;

/**
 * 调试日志
 */

public class DebugLog {


    /**
     * Levels run from 0 to 4, and a higher level lets more methods through, because the gates
     * below use level > X comparisons.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ERROR = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_DEBUG = 4;

    public static int level = LEVEL_DEBUG;

    public static boolean enabled = true;

    /**
     * 测试地址下生成带调用位置的日志
     *
     * @param message 调试信息
     */
    public static void logDebugSwitched(Object message) {
        // Runs only when the app is set to a test address; otherwise nothing is computed.
        if (TestAddressConfig.isTestAddress()) {
            StackTraceElement caller = findCaller();

            if (caller != null) {
                String msg = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "]: " + message;
            }
        }
    }

    /**
     * 生成带调用位置的日志
     *
     * @param tag     日志的标签
     * @param message 调试信息
     */
    public static void logWithTag(String tag, Object message) {
        StackTraceElement caller = findCaller();

        if (caller != null) {
            String msg = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "]: " + message;
        }
    }

    /**
     * 警告级别输出
     *
     * @param message 调试信息
     */
    public static void warn(String message) {
        // Passes only at INFO or DEBUG, so it passes at the default DEBUG level.
        if (level > LEVEL_WARN) {
            StackTraceElement caller = findCaller();

            if (caller != null) {
                String msg = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "]: " + message;
            }
        }
    }

    /**
     * 警告级别输出，有日志的标签
     *
     * @param tag     日志的标签
     * @param message 调试信息
     */
    public static void warnWithTag(String tag, Object message) {
        if (level > LEVEL_WARN) {
            StackTraceElement caller = findCaller();

            if (caller != null) {
                String msg = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "]: " + message;
            }
        }
    }

    /**
     * 重设级别
     */
    public static void resetLevel() {
        level = LEVEL_DEBUG;
    }

    /**
     * 位置日志输出
     */
    public static void logLocation() {
        // Any level except NONE passes. The enabled flag is not checked here; only logTimestamp
        // reads it.
        if (level > LEVEL_NONE) {
            StackTraceElement caller = findCaller();

            if (caller != null) {
                String msg = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "]: ";
            }
        }
    }

    /**
     * 时间戳日志输出
     */
    public static void logTimestamp() {
        if (enabled) {
            StackTraceElement caller = findCaller();

            if (caller != null) {
                String msg = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "]: "
                        + System.currentTimeMillis();
            }
        }
    }

    /**
     * info级别日志输出
     *
     * @param message 调试信息
     */
    public static void info(String message) {
        // Passes at WARN, INFO and DEBUG; only NONE and ERROR suppress it.
        if (level > LEVEL_ERROR) {
            StackTraceElement caller = findCaller();

            if (caller != null) {
                String msg = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "]: " + message;
            }
        }
    }

    /**
     * 错误的日志输出
     *
     * @param tag     日志标签
     * @param message 调试信息
     */
    public static void error(String tag, Object message) {
        // Has no level check, so it formats even when level is NONE.
        StackTraceElement caller = findCaller();

        if (caller != null) {
            String msg = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "]: " + message;
        }
    }

    /**
     * The index is fixed at 2, so a public log method must call this directly. Calling it through
     * another helper would report the wrong frame.
     */
    private static StackTraceElement findCaller() {
        // 0 是本方法，1 是日志方法，2 是日志方法的调用者
        StackTraceElement[] stack = new Throwable().getStackTrace();

        int i = 2;
        return stack[i];
    }
}
