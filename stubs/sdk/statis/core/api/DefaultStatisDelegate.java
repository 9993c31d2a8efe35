package sdk.statis.core.api;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.belviren.hiidostatis.api.AppState;
import com.belviren.hiidostatis.api.HiidoSDK;
import com.belviren.hiidostatis.api.StatisContent;
import com.belviren.hiidostatis.defs.obj.Property;
import com.belviren.hiidostatis.defs.obj.ShareType;

import app.stats.aggregate2.Aggregator;
import app.stats.aggregate2.MetricEntry;
import sdk.statis.core.inner.util.TaskExecutor;
import sdk.statis.core.inner.util.identity.ClientIdHelper;
import sdk.statis.core.model.event.StatisEvent;
import sdk.statis.core.model.event.StatisItem;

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
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the statistics SDK internals (outside code, not served): the statistics transport.
// Each report becomes one form-encoded line (act, app id, session, user, then the call's fields) and is
// posted to http://<HiidoSDK.getReportHost()>/c.gif once init has run, unless disabled; lines that fail
// stay queued for the next flush. It never reads HiidoSDK's reportHosts list:
// HiidoSDK.configureHosts("127.0.0.1:<port>", null) points it at this machine.
public class DefaultStatisDelegate implements StatisDelegate {
    public static final int MAX_PENDING = 1000;
    protected final List<String> pending = new ArrayList<>();
    protected final Map<String, String> extras = new ConcurrentHashMap<>();
    protected volatile Context context;
    protected volatile AppInfo appInfo;
    protected volatile InitInfo initInfo;
    protected volatile boolean enabled = true;
    protected volatile String sessionId;
    protected volatile String sessionTag;
    protected volatile String userId;
    protected volatile String currentPage;
    protected volatile String debugTag;
    protected volatile AppState appState;
    protected volatile NetworkListener networkListener;
    protected volatile int timeoutMs = 10000;

    protected void send(String act, Object... fields) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("act", act);
        if (appInfo != null && appInfo.getAppId() != null) map.put("appid", appInfo.getAppId());
        if (appInfo != null && appInfo.getChannel() != null) map.put("from", appInfo.getChannel());
        if (sessionId != null) map.put("sid", sessionId);
        if (sessionTag != null) map.put("stag", sessionTag);
        if (userId != null) map.put("uid", userId);
        if (currentPage != null) map.put("page", currentPage);
        map.putAll(extras);
        for (int i = 0; i < fields.length; i++) {
            Object f = fields[i];
            if (f instanceof StatisContent) {
                map.putAll(((StatisContent) f).getContent());
            } else if (f instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) f).entrySet()) map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            } else if (f instanceof Activity) {
                map.put("f" + i, f.getClass().getName());
            } else if (f != null) {
                map.put("f" + i, String.valueOf(f));
            }
        }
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
        if (enabled) flush();
    }

    @Override
    public void flush() {
        if (appInfo == null) return;
        TaskExecutor.getInstance().execute(this::upload);
    }

    @Override
    public void flushPending() {
        flush();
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
            StatisListener cb = HiidoSDK.INSTANCE.callback;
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
            conn = (HttpURLConnection) new URL("http://" + HiidoSDK.getReportHost() + "/c.gif").openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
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
    public void init(Context context, AppInfo info, InitInfo initInfo) {
        this.context = context;
        this.appInfo = info;
        this.initInfo = initInfo;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void start() {
        flush();
    }

    @Override
    public AppInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getDeviceId() {
        return ClientIdHelper.getClientId(context);
    }

    @Override
    public InitInfo getInitInfo() {
        return initInfo;
    }

    @Override
    public StatisResult getStatistics(String eventId, long collectTime) {
        StatisResult r = new StatisResult();
        String key = "act=" + eventId;
        synchronized (pending) {
            for (String l : pending) if (l.equals(key) || l.startsWith(key + "&")) r.pending++;
        }
        return r;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getVersion() {
        return appInfo == null ? null : appInfo.getVersion();
    }

    @Override
    public boolean hasPendingData(String eventId, String pEventType, String pEvent) {
        return getStatistics(eventId, 0).pending > 0;
    }

    @Override
    public boolean hasTagIn(String pTag, Set<String> pTagsOnline) {
        return pTagsOnline != null && pTagsOnline.contains(pTag);
    }

    @Override
    public boolean hasTagValue(String tag, String value) {
        return value != null && value.equals(extras.get(tag));
    }

    @Override
    public boolean isReady(Context pContext) {
        return appInfo != null;
    }

    @Override
    public void putExtra(String pKey, String pValue) {
        if (pKey != null && pValue != null) extras.put(pKey, pValue);
    }

    @Override
    public String queryValue(Context context, String key) {
        return extras.get(key);
    }

    @Override
    public boolean reportBatch(String event_id, String guid, List<MetricEntry> metricEntryList,
                               Map<String, String> extrasList, Map<String, String> aggregationValue) {
        for (MetricEntry e : metricEntryList) send(event_id, guid, e, extrasList, aggregationValue);
        return true;
    }

    @Override
    public boolean reportCustomEvent(String eventId, String guid, Aggregator aggregator, String tenant, Number metric,
                                     Map<String, String> extraInfo, Map<String, String> extraTags) {
        send(eventId, guid, tenant, metric, extraInfo, extraTags);
        return true;
    }

    @Override
    public void reportEvent(StatisEvent pEventObject) {
        send(pEventObject.act, pEventObject.fields);
    }

    @Override
    public void reportSession(StatisItem content) {
        send(content.act, content.fields);
    }

    @Override
    public void reportStatisItem(StatisItem item) {
        send(item.act, item.fields);
    }

    @Override
    public void setAppState(AppState state) {
        appState = state;
    }

    @Override
    public void setCurrentPage(String pageName) {
        currentPage = pageName;
    }

    @Override
    public void setDebugTag(String debugTag) {
        this.debugTag = debugTag;
    }

    @Override
    public void setNetworkListener(NetworkListener listener) {
        networkListener = listener;
    }

    @Override
    public void setSessionId(String id) {
        sessionId = id;
    }

    @Override
    public void setSessionTag(String tag) {
        sessionTag = tag;
    }

    @Override
    public void setTimeout(long timeout) {
        timeoutMs = (int) timeout;
    }

    @Override
    public void setUserId(String id) {
        userId = id;
    }

    @Override
    public void setupCoreContext(Context pContext) {
        context = pContext;
    }

    @Override
    public void reportActivityEnd(long ts, Activity pActivityIns) {
        send("reportActivityEnd", ts, pActivityIns);
    }

    @Override
    public void reportCountEvent(int eventLeve, String id, String guid, long valueInt) {
        send("reportCountEvent", eventLeve, id, guid, valueInt);
    }

    @Override
    public void reportCustomContent(long time, String eventType, String pContent) {
        send("reportCustomContent", time, eventType, pContent);
    }

    @Override
    public void reportDelayedEvent(long ts, String pEventId) {
        send("reportDelayedEvent", ts, pEventId);
    }

    @Override
    public void reportEventCode(String eventId, int pNum, String guid, long valueInt, String value, Map<String, String> extras) {
        send("reportEventCode", eventId, pNum, guid, valueInt, value, extras);
    }

    @Override
    public void reportEventStart(long ts, String pEventId) {
        send("reportEventStart", ts, pEventId);
    }

    @Override
    public void reportEventWithExtras(long ts, String pEventId, String pValue, String guid) {
        send("reportEventWithExtras", ts, pEventId, pValue, guid);
    }

    @Override
    public void reportEventWithLevel(String eventId, int eventLevel, String guid, String uid, long valueInt, int eventCount) {
        send("reportEventWithLevel", eventId, eventLevel, guid, uid, valueInt, eventCount);
    }

    @Override
    public void reportEventWithMap(String event_id, String guid, String value, Map<String, String> map) {
        send("reportEventWithMap", event_id, guid, value, map);
    }

    @Override
    public void reportEventWithTags(long ts, String eventId, String content, String guid, String extraInfo, String tags) {
        send("reportEventWithTags", ts, eventId, content, guid, extraInfo, tags);
    }

    @Override
    public void reportFullEvent(String eventId, int keyInt, String guid, String value, long valueInt, Map<String, String> eventObjectMap) {
        send("reportFullEvent", eventId, keyInt, guid, value, valueInt, eventObjectMap);
    }

    @Override
    public void reportInstantEvent(String eventIdId) {
        send("reportInstantEvent", eventIdId);
    }

    @Override
    public void reportLocation(double latitude, double longitude, double altitude) {
        send("reportLocation", latitude, longitude, altitude);
    }

    @Override
    public void reportLog(String pLog) {
        send("reportLog", pLog);
    }

    @Override
    public void reportLongValues(String eventId, String field, long min, Map<String, Long> max) {
        send("reportLongValues", eventId, field, min, max);
    }

    @Override
    public void reportNumberEvent(int eventLeve, String eventId, String guid, long uid, int number) {
        send("reportNumberEvent", eventLeve, eventId, guid, uid, number);
    }

    @Override
    public void reportPageAction(Activity activity, HiidoSDK.PageActionReportOption option) {
        send("reportPageAction", activity, option);
    }

    @Override
    public void reportPageEvent(String clientId, HiidoSDK.PageActionReportOption option) {
        send("reportPageEvent", clientId, option);
    }

    @Override
    public void reportPeriodEvent(String eventId, String eventType, String evt, Date startTime, Date endTime, String desc, int duration, String isSuc) {
        send("reportPeriodEvent", eventId, eventType, evt, startTime, endTime, desc, duration, isSuc);
    }

    @Override
    public void reportShare(String event_id, int key, String event_type, ShareType type, String platform, String url, String shareType) {
        send("reportShare", event_id, key, event_type, type, platform, url, shareType);
    }

    @Override
    public void reportStatis(String evt, StatisContent stat) {
        send("reportStatis", evt, stat);
    }

    @Override
    public void reportStatisContent(String eventId, StatisContent content) {
        send("reportStatisContent", eventId, content);
    }

    @Override
    public void reportStatisWithContext(Context ctx, String pEventId, StatisContent pStatis) {
        send("reportStatisWithContext", ctx, pEventId, pStatis);
    }

    @Override
    public void reportStatisWithContextFlag(Context ctx, String pEventId, StatisContent pStatis, boolean needCached) {
        send("reportStatisWithContextFlag", ctx, pEventId, pStatis, needCached);
    }

    @Override
    public void reportStatisWithFlag(String eventId, StatisContent statistics, boolean immediate) {
        send("reportStatisWithFlag", eventId, statistics, immediate);
    }

    @Override
    public void reportThrowable(long time, Throwable throwable) {
        send("reportThrowable", time, throwable);
    }

    @Override
    public void reportTimedEvent(long ts, String pEventId, String guid, long duration, String extraInfo) {
        send("reportTimedEvent", ts, pEventId, guid, duration, extraInfo);
    }

    @Override
    public void reportTimesEvent(long ts, String eventId) {
        send("reportTimesEvent", ts, eventId);
    }

    @Override
    public void reportTimesEvent(long ts, String eventId, String label) {
        send("reportTimesEvent", ts, eventId, label);
    }

    @Override
    public void reportTimesEvent(long ts, String eventId, String label, Property property) {
        send("reportTimesEvent", ts, eventId, label, property);
    }

    @Override
    public void reportTouch(MotionEvent pEvent) {
        send("reportTouch", pEvent);
    }

    @Override
    public void reportValue(long ts, String guid, double pValue) {
        send("reportValue", ts, guid, pValue);
    }

    @Override
    public void reportValueWithUnit(long ts, String key, double value, String unit) {
        send("reportValueWithUnit", ts, key, value, unit);
    }

    @Override
    public void reportValueWithUnit(long ts, String key, double value, String unit, Property property) {
        send("reportValueWithUnit", ts, key, value, unit, property);
    }

    @Override
    public void reportWithCode(int pNum, String eventId, long valueInt, String guid, Map<String, String> extras) {
        send("reportWithCode", pNum, eventId, valueInt, guid, extras);
    }

    @Override
    public void reportWithMap(int eventLeve, String id, String guid, long uid, Map<String, String> data) {
        send("reportWithMap", eventLeve, id, guid, uid, data);
    }
}
