/*
 * Contract for one analytics sink: plain, labeled, parameterized and coded events, key-value
 * pairs, errors, and notices of page start, page end and resume. StatisticsDispatcher implements
 * it and forwards each call to its registered sinks.
 */
package app.stats;

import android.content.Context;

import java.util.HashMap;

public interface StatisticsSvc {
    String SERVICE_NAME="IStatisticsSvc";
    public abstract void logEvent(String event);

    public abstract void logEventWithLabel(Context context, String event, String label);

    public abstract void onPageStart(Context context, String page);

    public abstract void onPageEnd(Context context);

    public abstract void logError(String error);

    public abstract void onResume(Context context);

    public abstract void logKeyValue(String key, String value);

    void logCode(int code, String msg);

    void logEventWithParams(String s, String subEvent, HashMap<String, String> properties);
}
