/*
 * Holds app-wide values in public static fields that any code may read or write directly. The only
 * way to reach the chainable builder is appContext, and the setters on the instance it returns
 * write those same statics. Until setup runs, sAppContext is null and the other fields keep their
 * defaults: empty names, not debuggable, and main process.
 */
package tv.athena.util;

import android.content.Context;

/**
 * Process-wide facts about the running app, filled at start (BaseApplication.attachBaseContext,
 * BaseInitService) and read everywhere that needs the application context.
 */
public final class RuntimeInfo {

    /**
     * The single builder; it has no fields of its own, so chaining on it only sets the statics.
     */
    private static final RuntimeInfo INSTANCE = new RuntimeInfo();

    public static Context sAppContext;
    public static String sPackageName = "";
    public static String sProcessName = "";
    public static boolean sIsDebuggable = false;
    public static boolean sIsMainProcess = true;

    private RuntimeInfo() {
    }

    public static Context getSAppContext() {
        return sAppContext;
    }

    public static void setSAppContext(Context context) {
        sAppContext = context;
    }

    /** Sets the context (its application context where it has one) and returns the builder for the rest. */
    public static RuntimeInfo appContext(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        sAppContext = app != null ? app : context;
        return INSTANCE;
    }

    public RuntimeInfo packageName(String packageName) {
        sPackageName = packageName;
        return this;
    }

    public RuntimeInfo processName(String processName) {
        sProcessName = processName;
        return this;
    }

    public RuntimeInfo isDebuggable(boolean debuggable) {
        sIsDebuggable = debuggable;
        return this;
    }

    public RuntimeInfo isMainProcess(boolean mainProcess) {
        sIsMainProcess = mainProcess;
        return this;
    }
}
