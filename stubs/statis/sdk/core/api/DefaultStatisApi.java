package statis.sdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.yy.hiidostatis.api.AppState;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.defs.obj.ShareType;

import app.stats.aggregate.MetricPoint;
import statis.sdk.core.common.metric.model.MetricType;
import statis.sdk.core.info.listener.Callback2;
import statis.sdk.core.info.listener.Observer2;
import statis.sdk.core.config.ConfigManager;
import statis.sdk.core.inner.util.TaskExecutor;
import statis.sdk.core.inner.util.id.DeviceIdHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the statistics SDK internals (outside code, not served): the statistics transport.
// Each report becomes one form-encoded line (act, app key, session, uid, then the call's fields) and is
// posted to http://<HiidoSDK.getHost()>/c.gif once init has run, unless stopped or disabled;
// lines that fail stay queued for the next flush. It never reads HiidoSDK's server IP list:
// HiidoSDK.setServerConfig("127.0.0.1:<port>", null) points it at this machine.
public class DefaultStatisApi implements StatisApi {
    public static final int MAX_PENDING = 1000;
    protected final List<String> pending = new ArrayList<>();
    protected final Map<String, String> customProperties = new ConcurrentHashMap<>();
    protected volatile Context context;
    protected volatile AppInfo appInfo;
    protected volatile ConfigStore configStore;
    protected volatile boolean enabled = true;
    protected volatile boolean stopped;
    protected volatile String sessionId;
    protected volatile String uid;
    protected volatile String account;
    protected volatile String tag;
    protected volatile String channel;
    protected volatile String currentPage;
    protected volatile AppState appState;
    protected volatile Observer2 callback;
    protected volatile Callback2 commonInfo;
    protected volatile Callback2 reportHandler;
    protected volatile StatisLogListener logListener;

    protected void send(String act, Object... fields) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i++) {
            Object f = fields[i];
            if (f instanceof StatisContent) {
                map.putAll(((StatisContent) f).getContent());
            } else if (f instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) f).entrySet()) map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            } else if (f != null) {
                map.put("f" + i, String.valueOf(f));
            }
        }
        sendContent(act, map);
    }

    protected void sendContent(String act, Map<String, String> fields) {
        if (!HiidoSDK.getInstance().getConfig().mEventCollector.accept(act)) return;
        Map<String, String> map = new LinkedHashMap<>();
        map.put("act", act);
        if (appInfo != null && appInfo.getAppKey() != null) map.put("appkey", appInfo.getAppKey());
        if (channel != null) map.put("from", channel);
        if (sessionId != null) map.put("sid", sessionId);
        if (uid != null) map.put("uid", uid);
        if (account != null) map.put("account", account);
        if (tag != null) map.put("tag", tag);
        if (currentPage != null) map.put("page", currentPage);
        map.putAll(customProperties);
        Callback2 common = commonInfo;
        if (common != null && common.getFields(act) != null) map.putAll(common.getFields(act));
        map.putAll(fields);
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
        }
        synchronized (pending) {
            if (pending.size() >= MAX_PENDING) pending.remove(0);
            pending.add(sb.toString());
        }
        if (logListener != null) logListener.log(act + " " + sb);
        if (enabled && !stopped) flush();
    }

    @Override
    public void flush() {
        if (appInfo == null) return;
        TaskExecutor.getInstance().execute(this::upload);
    }

    protected void upload() {
        while (true) {
            String line;
            synchronized (pending) {
                if (pending.isEmpty()) return;
                line = pending.get(0);
            }
            String act = line.substring(4, line.indexOf('&') < 0 ? line.length() : line.indexOf('&'));
            boolean ok = post(line);
            Observer2 cb = callback;
            if (cb != null) cb.onReport(act, ok);
            if (!ok) return;
            synchronized (pending) {
                pending.remove(line);
            }
        }
    }

    protected boolean post(String line) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + HiidoSDK.getHost() + "/c.gif").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(line.getBytes(StandardCharsets.UTF_8));
            }
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    public void init(Context context, AppInfo appInfo, ConfigStore configStore) {
        this.context = context;
        this.appInfo = appInfo;
        this.configStore = configStore;
        if (channel == null && appInfo != null) channel = appInfo.getChannel();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void start() {
        stopped = false;
        sessionId = UUID.randomUUID().toString().replace("-", "");
        flush();
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public EventTask createEventTask(String event, long uid) {
        return new EventTask() {
        };
    }

    @Override
    public AppInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public String getAppKey() {
        return appInfo == null ? null : appInfo.getAppKey();
    }

    @Override
    public ConfigStore getConfigInfo() {
        return configStore;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getDeviceId() {
        return DeviceIdHelper.getDeviceId(context);
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getUserId(Context context, String appkey) {
        return uid;
    }

    @Override
    public boolean hasPendingData(Context context) {
        synchronized (pending) {
            return !pending.isEmpty();
        }
    }

    @Override
    public boolean hasPermission(String token, String appKey, String key) {
        return appKey != null && appKey.equals(getAppKey());
    }

    @Override
    public boolean isAllowedFor(String eventName, Set<String> tag) {
        return enabled && HiidoSDK.getInstance().getConfig().mEventCollector.accept(eventName);
    }

    @Override
    public boolean isSwitchOn(String key, String value) {
        return value != null && value.equals(ConfigManager.extraInfo.get(key));
    }

    @Override
    public boolean reportMetric(String category, String event, MetricType type, String key, Number value,
                                Map<String, String> dimensions, Map<String, String> extras) {
        send("reportMetric", category, event, type, key, value, dimensions, extras);
        return true;
    }

    @Override
    public boolean reportMetrics(String category, String event, List<MetricPoint> points,
                                 Map<String, String> dimensions, Map<String, String> extras) {
        for (MetricPoint p : points) {
            send("reportMetrics", category, event, p.name, p.value, dimensions, extras);
        }
        return true;
    }

    @Override
    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public void setAppContext(Context context) {
        this.context = context;
    }

    @Override
    public void setAppState(AppState appState) {
        this.appState = appState;
    }

    @Override
    public void setCallback(Observer2 observer2) {
        callback = observer2;
    }

    @Override
    public void setChannel(String tag) {
        channel = tag;
    }

    @Override
    public void setCommonInfo(Callback2 callback) {
        commonInfo = callback;
    }

    @Override
    public void setCurrentPage(String pageName) {
        currentPage = pageName;
    }

    @Override
    public void setCustomProperty(String key, String value) {
        if (key != null && value != null) customProperties.put(key, value);
    }

    @Override
    public void setLogListener(StatisLogListener listener) {
        logListener = listener;
    }

    @Override
    public void setReportHandler(Callback2 callback2) {
        reportHandler = callback2;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void onPageEnd(String fragmentName) {
        send("onPageEnd", fragmentName);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        send("onTouchEvent", event);
    }

    @Override
    public void reportActivityPage(Activity activity, HiidoSDK.PageActionReportOption option) {
        send("reportActivityPage", activity, option);
    }

    @Override
    public void reportContentAsync(String contentName, StatisContent content) {
        send("reportContentAsync", contentName, content);
    }

    @Override
    public void reportContentSync(Context context, String contentName, StatisContent content, boolean sync) {
        send("reportContentSync", context, contentName, content, sync);
    }

    @Override
    public void reportContentSync(String contentName, StatisContent content, boolean sync) {
        send("reportContentSync", contentName, content, sync);
    }

    @Override
    public void reportContentWithContext(Context context, String contentName, StatisContent content) {
        send("reportContentWithContext", context, contentName, content);
    }

    @Override
    public void reportCount(int appId, String channel, String event, long count) {
        send("reportCount", appId, channel, event, count);
    }

    @Override
    public void reportCountEvent(int appId, String channel, String event, long acc, int count) {
        send("reportCountEvent", appId, channel, event, acc, count);
    }

    @Override
    public void reportCountWithMap(int appId, String channel, String event, long count, Map<String, String> map) {
        send("reportCountWithMap", appId, channel, event, count, map);
    }

    @Override
    public void reportCustomContent(long uid, String event, String jsonValues) {
        send("reportCustomContent", uid, event, jsonValues);
    }

    @Override
    public void reportDurationEvent(long uid, String event, String channel, long duration, String msg) {
        send("reportDurationEvent", uid, event, channel, duration, msg);
    }

    @Override
    public void reportError(String log) {
        send("reportError", log);
    }

    @Override
    public void reportEvent(long uid, String content) {
        send("reportEvent", uid, content);
    }

    @Override
    public void reportEventDuration(long duration, String category) {
        send("reportEventDuration", duration, category);
    }

    @Override
    public void reportEventEx(String tag, int spare, String event, long duration, String msg, Map<String, String> map) {
        send("reportEventEx", tag, spare, event, duration, msg, map);
    }

    @Override
    public void reportEventWithMap(String event, int spare, String msg, String channel, long duration, Map<String, String> eventMap) {
        send("reportEventWithMap", event, spare, msg, channel, duration, eventMap);
    }

    @Override
    public void reportEventWithParams(long category, String event, String value, String eventAccount, String customKey, String customContent) {
        send("reportEventWithParams", category, event, value, eventAccount, customKey, customContent);
    }

    @Override
    public void reportEventWithValues(long category, String event, String value, String eventAccount) {
        send("reportEventWithValues", category, event, value, eventAccount);
    }

    @Override
    public void reportException(long uid, Throwable throwable) {
        send("reportException", uid, throwable);
    }

    @Override
    public void reportGeoPoint(double lon, double lat, double alt) {
        send("reportGeoPoint", lon, lat, alt);
    }

    @Override
    public void reportLongMap(String tag, String spare, long uid, Map<String, Long> map) {
        send("reportLongMap", tag, spare, uid, map);
    }

    @Override
    public void reportMapEvent(String tag, String spare, String event, Map<String, String> map) {
        send("reportMapEvent", tag, spare, event, map);
    }

    @Override
    public void reportNumeric(long uid, String key, double value) {
        send("reportNumeric", uid, key, value);
    }

    @Override
    public void reportNumericWithExtra(long uid, String key, double value, String extras) {
        send("reportNumericWithExtra", uid, key, value, extras);
    }

    @Override
    public void reportNumericWithProperty(long uid, String key, double value, String extras, Property property) {
        send("reportNumericWithProperty", uid, key, value, extras, property);
    }

    @Override
    public void reportPageAction(String pageName, HiidoSDK.PageActionReportOption option) {
        send("reportPageAction", pageName, option);
    }

    @Override
    public void reportPageDuration(long duration, Activity activity) {
        send("reportPageDuration", duration, activity);
    }

    @Override
    public void reportSessionStart(long uid) {
        send("reportSessionStart", uid);
    }

    @Override
    public void reportShare(String tag, int appId, String event, ShareType type, String value, String account, String extra) {
        send("reportShare", tag, appId, event, type, value, account, extra);
    }

    @Override
    public void reportStatisticContent(String contentName, StatisContent content) {
        send("reportStatisticContent", contentName, content);
    }

    @Override
    public void reportTaggedCount(String tag, int appId, String channel, String event, long acc, int count) {
        send("reportTaggedCount", tag, appId, channel, event, acc, count);
    }

    @Override
    public void reportTimeRange(String tag, String spare, String event, Date fromDate, Date toDate, String eventDetail, int eventVersion, String userDefined) {
        send("reportTimeRange", tag, spare, event, fromDate, toDate, eventDetail, eventVersion, userDefined);
    }

    @Override
    public void reportTimesEvent(long uid, String event) {
        send("reportTimesEvent", uid, event);
    }

    @Override
    public void reportTimesEvent(long uid, String event, String label) {
        send("reportTimesEvent", uid, event, label);
    }

    @Override
    public void reportTimesEvent(long uid, String event, String label, Property property) {
        send("reportTimesEvent", uid, event, label, property);
    }

    @Override
    public void reportWithType(int appId, String channel, long duration, String event, Map<String, String> map) {
        send("reportWithType", appId, channel, duration, event, map);
    }
}
