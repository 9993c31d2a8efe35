/*
 * Holds the app key, channel and Application as process-wide statics that the PerfFacade
 * constructor fills and the perf utilities read back.
 */
package app.perf.stat;

import android.app.Application;

/**
 * description: app上下文
 */
public class AppContext {
    public static String appKey;
    public static String channel;
    public static Application application;

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }

    public static Application getApplication() {
        return application;
    }
}
