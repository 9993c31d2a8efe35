/*
 * Keeps one static Context for the process: init stores the given context's application context,
 * or the context itself when that is null, and both getters return that one value, which is null
 * until init runs.
 */
package com.dralavo.commonutil.system;

import android.content.Context;

/**
 * The application context for the common utilities, set by BaseApplication.
 */
public class RuntimeContext {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Takes the context of a component that is handed in; null keeps the current one. */
    public static void initIfNotNull(Context context) {
        if (context != null) {
            init(context);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
