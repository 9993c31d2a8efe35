/*
 * Implements StatisticsSvc by forwarding events to MobclickAgent's onEvent, onResume and onPause.
 * Methods that receive a Context pass it straight through, while the others use the application
 * context captured at construction. logCode and logEvent do nothing.
 */
package app.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import app.stats.StatisticsSvc;

import java.util.HashMap;
import java.util.Map;

public class MobclickStatistics implements StatisticsSvc {
    /**
     * Stored as the application context, so this object keeps no Activity alive.
     */
    public Context appContext;
    public boolean debugEnabled = false;

    public MobclickStatistics(Context context, boolean enableDebug) {
        appContext = context.getApplicationContext();
        // Controls only the string-building branches below; events are sent in either case.
        debugEnabled = enableDebug;
    }

    @Override
    public void logCode(int code, String event) {

    }

    @Override
    public void logEvent(String event) {

    }

    @Override
    public void logEventWithLabel(Context context, String event, String result) {
        // The result string is sent as the event's label.
        MobclickAgent.onEvent(context, event, result);
    }

    @Override
    public void onPageStart(Context context, String event) {
        if (debugEnabled) {
            String output = "key=" + event;
        }
        MobclickAgent.onEvent(context, event);
    }

    @Override
    public void onPageEnd(Context context) {
        MobclickAgent.onResume(context);//恢复友盟统计
    }

    @Override
    public void logError(String error) {
        if (debugEnabled) {
            String output = "key=" + error;
        }
        MobclickAgent.onEvent(appContext, error);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onPause(context);//关闭友盟统计
    }

    @Override
    public void logKeyValue(String key, String value) {
        if (debugEnabled) {
            String output = "key=" + key + "; event=" + value;
        }
        // The value goes out as the label of the key event.
        MobclickAgent.onEvent(appContext, key, value);
    }

    @Override
    public void logEventWithParams(String key, String value, HashMap<String, String> params) {
        if (debugEnabled) {
            String output = "key=" + key;
            for (Map.Entry<String, String> map: params.entrySet()) {
                output = "key=" + map.getKey() + "; value=" + map.getValue();
            }
        }
        // Each map entry becomes an event attribute; when debugging is on, params must not be
        // null, because the loop above reads it first.
        MobclickAgent.onEvent(appContext, key, params);
    }
}
