package com.belviren.hiidostatis.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.belviren.hiidostatis.config.ABNameDefine;
import com.belviren.hiidostatis.defs.controller.OaidController;
import com.belviren.hiidostatis.defs.obj.Property;
import com.belviren.hiidostatis.defs.obj.ShareType;
import com.belviren.hiidostatis.inner.util.InsideMode;
import com.belviren.hiidostatis.testui.FloatingService;

import sdk.statis.core.api.AppInfo;
import sdk.statis.core.api.DefaultStatisDelegate;
import sdk.statis.core.api.InitInfo;
import sdk.statis.core.api.LegacyStatisDelegate;
import sdk.statis.core.api.MainExecutorHolder;
import sdk.statis.core.api.NetworkListener;
import sdk.statis.core.api.PackerStatisDelegate;
import sdk.statis.core.api.StatisDelegate;
import sdk.statis.core.api.StatisHandler;
import sdk.statis.core.api.StatisListener;
import sdk.statis.core.api.StatisResult;
import sdk.statis.core.api.record.CacheRecord;
import sdk.statis.core.api.record.RecordParser;
import sdk.statis.core.api.record.RecordQueue;
import app.stats.aggregate2.Aggregator;
import app.stats.aggregate2.MetricEntry;
import sdk.statis.core.common.perf.PerfLog;
import sdk.statis.core.common.util.ContextUtil;
import sdk.statis.core.common.util.EnvInfo;
import sdk.statis.core.common.util.TextUtil;
import sdk.statis.core.config.ConfigCenter;
import sdk.statis.core.inner.SampleConfig;
import sdk.statis.core.inner.device.DeviceInfo;
import sdk.statis.core.inner.util.TaskExecutor;
import sdk.statis.core.inner.util.identity.ClientIdHelper;
import sdk.statis.core.inner.util.log.DebugLog;
import sdk.statis.core.inner.util.log.HandlerRegistry;
import sdk.statis.core.model.ConfigInfo;
import sdk.statis.core.model.event.StatisEvent;
import sdk.statis.core.model.event.StatisItem;
import app.stat.task.MainThreadExecutor;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entry point of the statistics SDK.
 * Most calls are forwarded to the active {@link StatisDelegate}.
 */
public class HiidoSDK {
    /**
     * 50 * 1000 = 50,000 ms, which is 50 seconds.
     */
    public static final int DEFAULT_TIMEOUT_MS = 50 * 1000;
    public static final String METRICS_TAG = "SDK_METRICS";
    public static final String SUCCESS_TAG = "SDK_SUC";
    public static final String FAIL_TAG = "SDK_FAIL";
    public static final String DURATION_TAG = "SDK_DUR";
    /**
     * Assigned once by init: true when the shared config already holds a non-empty base URL at
     * that moment. It stays false if init never runs.
     */
    public static boolean notMainProcess = false;
    /**
     * Volatile so a host replaced on one thread is seen by readers on other threads.
     * configureHosts and Config.setAppIdAndHosts overwrite it only with a non-empty value.
     */
    public static volatile String reportHost = "report-host.example";
    /**
     * The array reference is swapped as a whole by setReportHosts, and readers get this same array
     * back.
     */
    public static volatile String[] reportHosts = {"203.0.113.10", "203.0.113.11"};
    /**
     * Shared instance returned by getInstance. It is created when the class loads, so callers get
     * a usable object before init runs.
     */
    public static HiidoSDK INSTANCE = new HiidoSDK();
    /**
     * Starts false. setEnabled(false) only clears this flag and does not tell the delegate.
     */
    public volatile boolean enabled;
    public volatile AppState appState;
    public StatisListener callback = null;
    /**
     * Calls made before init reach this default delegate. init then replaces it with
     * PackerStatisDelegate or LegacyStatisDelegate, depending on a ConfigCenter flag.
     */
    public StatisDelegate delegate;
    public Config config;
    /**
     * Read and written only inside the synchronized init, so the delegate is set up at most once
     * per instance.
     */
    public boolean initialized;
    /**
     * Application context set by init. It is null before init, and setEnabled(true), setExtraInfo
     * and addTags pass it on as is.
     */
    public Context context;

    public HiidoSDK() {
        enabled = false;
        appState = AppState.UNKNOWN;
        delegate = new DefaultStatisDelegate();
        config = new Config();
        initialized = false;
    }

    public static HiidoSDK getInstance() {
        return INSTANCE;
    }

    public static String getReportHost() {
        return reportHost;
    }

    /**
     * A null or empty single host leaves reportHost unchanged. A null or empty list leaves
     * reportHosts unchanged.
     */
    public static void configureHosts(String singleHost, List<String> hostList) {
        if (singleHost != null && !singleHost.isEmpty()) {
            reportHost = singleHost;
        }
        if (hostList != null && !hostList.isEmpty()) {
            // The list is copied into a new array, so later edits to the list do not reach the
            // hosts. For example, ["h1", "h2"] becomes an array of length 2.
            String[] ss = new String[hostList.size()];
            for (int index = 0; index < hostList.size(); index++) {
                ss[index] = hostList.get(index);
            }
            setReportHosts(ss);
        }
    }

    public static String[] getReportHosts() {
        return reportHosts;
    }

    /**
     * Replaces the report hosts.
     *
     * @param reportHosts hosts array
     * @return the set values
     */
    public static String[] setReportHosts(String[] reportHosts) {
        // Stores the caller's array itself, not a copy, and returns the same reference.
        HiidoSDK.reportHosts = reportHosts;
        return reportHosts;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * if there has channel
     *
     * @return the result
     */
    public boolean hasChannel() {
        // False when setConfig(null) left no config, as well as when the channel is null or empty.
        return getConfig() != null && !TextUtils.isEmpty(getConfig().getChannel());
    }

    /**
     * if there has app id
     *
     * @return the result
     */
    public boolean hasAppId() {
        // False when there is no config or the app id is null or empty.
        return getConfig() != null && !TextUtils.isEmpty(getConfig().getAppId());
    }

    /**
     * Checks whether a base URL has been configured.
     *
     * @return true if a non-empty base URL exists, false otherwise
     */
    public boolean hasBaseUrl() {
        return getConfig() != null && !TextUtils.isEmpty(getConfig().getBaseUrl());
    }

    /**
     * Asks the delegate whether it is ready.
     *
     * @param pContext the context
     * @return the delegate's answer
     */
    public boolean isReady(Context pContext) {
        // Any context is reduced to the application context before the delegate sees it.
        return delegate.isReady(ContextUtil.toAppContext(pContext));
    }

    /**
     * Returns whether the SDK is enabled.
     *
     * @return true if the SDK is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether the SDK is enabled.
     *
     * @param enabled the enabled state to set
     */
    public void setEnabled(boolean enabled) {
        // The flag is stored first. Only a true value initialises the client id and notifies the
        // delegate; false touches neither.
        this.enabled = enabled;
        if (this.enabled) {
            // Uses the context and callback held by this instance. Before init the context is
            // null, and the callback comes from setListener only on the shared instance.
            ClientIdHelper.init(context, callback);
            delegate.setEnabled(this.enabled);
        }
    }

    /**
     * Sets the enabled state and then starts the delegate.
     *
     * @param enabled the enabled state to set
     */
    public void setEnabledAndStart(boolean enabled) {
        setEnabled(enabled);
        // start() runs even when enabled is false, so the delegate is started whatever flag was
        // passed.
        delegate.start();
    }

    /**
     * Same as setEnabledAndStart(true).
     */
    public void enable() {
        setEnabledAndStart(true);
    }

    /**
     * Starts a delayed event.
     *
     * @param ts       event timestamp
     * @param pEventId id to start
     */
    public void reportDelayedEvent(long ts, String pEventId) {
        delegate.reportDelayedEvent(ts, pEventId);
    }

    /**
     * Reports the start of an event.
     *
     * @param ts       event timestamp
     * @param pEventId id to start
     */
    public void reportEventStart(long ts, String pEventId) {
        delegate.reportEventStart(ts, pEventId);
    }

    /**
     * Reports an event with extra values.
     *
     * @param ts       event timestamp
     * @param pEventId event id
     * @param pValue   the custom string to help identify specific cases
     * @param guid     uuid
     */
    public void reportEventWithExtras(long ts, String pEventId, String pValue, String guid) {
        delegate.reportEventWithExtras(ts, pEventId, pValue, guid);
    }

    /**
     * Reports an event with a duration.
     *
     * @param ts        event timestamp
     * @param pEventId  event id
     * @param guid      uuid
     * @param duration  the millisecond value to associate with the events
     * @param extraInfo the custom extra info to help identify specific cases
     */
    public void reportTimedEvent(long ts, String pEventId, String guid, long duration, String extraInfo) {
        delegate.reportTimedEvent(ts, pEventId, guid, duration, extraInfo);
    }

    public void reportTimesEvent(long ts, String eventId) {
        delegate.reportTimesEvent(ts, eventId);
    }

    public void reportTimesEvent(long ts, String eventId, String label) {
        delegate.reportTimesEvent(ts, eventId, label);
    }

    public void reportTimesEvent(long ts, String eventId, String label, Property property) {
        delegate.reportTimesEvent(ts, eventId, label, property);
    }

    //
    // Different ways to report instant event.
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Report an event with tags
     *
     * @param ts      event timestamp
     * @param eventId event id
     * @param content event content
     * @param tags    event tags
     */
    public void reportEventWithTags(long ts, String eventId, String content, String guid, String extraInfo,
        String tags) {
        delegate.reportEventWithTags(ts, eventId, content, guid, extraInfo, tags);
    }

    /**
     * Reports an instant event to server.
     *
     * @param eventIdId the instant event id
     */
    public void reportInstantEvent(String eventIdId) {
        delegate.reportInstantEvent(eventIdId);
    }

    /**
     * Reports an event to server with a map of key-value data in it.
     *
     * @param event_id the event id
     * @param guid     uuid
     * @param value    the value of the event
     * @param map      the map that contains the data to report
     */
    public void reportEventWithMap(String event_id, String guid, String value, Map<String, String> map) {
        delegate.reportEventWithMap(event_id, guid, value, map);
    }

    /**
     * Reports a full event to server, with a map of key-value data in it.
     *
     * @param eventId        the event id
     * @param keyInt         the key for identifying integer property in the event
     * @param guid           uuid
     * @param value          the value for identifying string property in the event
     * @param valueInt       the value for identifying integer property in the event
     * @param eventObjectMap extra data of the event
     */
    public void reportFullEvent(String eventId, int keyInt, String guid, String value, long valueInt,
                                Map<String, String> eventObjectMap) {
        delegate.reportFullEvent(eventId, keyInt, guid, value, valueInt, eventObjectMap);
    }

    /**
     * Reports a event object to server, where the event object contains all necessary info of an event.
     *
     * @param pEventObject event object to report
     */
    public void reportEvent(StatisEvent pEventObject) {
        delegate.reportEvent(pEventObject);
    }

    /**
     * Reports certain amount of statistics data to the server.
     *
     * @param pNum     the count of repeats for this report
     * @param eventId  the event id
     * @param valueInt the value for identifying integer property in the event
     * @param guid     uuid
     */
    public void reportCode(int pNum, String eventId, long valueInt, String guid) {
        // Same delegate call as reportWithCode, with the extras fixed to null.
        delegate.reportWithCode(pNum, eventId, valueInt, guid, null);
    }

    /**
     * Reports certain amount of statistics data to the server.
     *
     * @param pNum     the count of repeats for this report
     * @param eventId  the event id
     * @param valueInt the value for identifying integer property in the event
     * @param guid     uuid
     * @param extras   contains information that needs to be linked with the statistics data
     */
    public void reportWithCode(int pNum, String eventId, long valueInt, String guid, Map<String, String> extras) {
        delegate.reportWithCode(pNum, eventId, valueInt, guid, extras);
    }

    /**
     * Reports certain amount of statistics data to the server.
     *
     * @param eventId  the event id
     * @param pNum     the count of repeats for this report
     * @param guid     uuid
     * @param valueInt the value for identifying integer property in the event
     * @param value    the string value of the event
     */
    public void reportEventCode(String eventId, int pNum, String guid, long valueInt, String value) {
        // Same as the six-argument reportEventWithMap, with the extras fixed to null.
        delegate.reportEventCode(eventId, pNum, guid, valueInt, value, null);
    }

    /**
     * Reports certain amount of statistics data to the server.
     *
     * @param eventId  the event id
     * @param pNum     the count of repeats for this report
     * @param guid     uuid
     * @param valueInt the value for identifying integer property in the event
     * @param value    the string value of the event
     * @param extras   contains information that needs to be linked with the statistics data
     */
    public void reportEventWithMap(String eventId, int pNum, String guid, long valueInt, String value,
                                   Map<String, String> extras) {
        // Despite the name, this overload forwards to reportEventCode, not to the delegate's
        // reportEventWithMap.
        delegate.reportEventCode(eventId, pNum, guid, valueInt, value, extras);
    }

    //
    // Methods that handle the level report
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Reports a count event with a level.
     *
     * @param eventLeve 事件层级
     * @param id        event id
     * @param guid      uuid
     * @param valueInt  the value for identifying integer property in the event
     */
    public void reportCountEvent(int eventLeve, String id, String guid, long valueInt) {
        delegate.reportCountEvent(eventLeve, id, guid, valueInt);
    }

    public void reportNumberEvent(int eventLeve, String eventId, String guid, long uid, int number) {
        delegate.reportNumberEvent(eventLeve, eventId, guid, uid, number);
    }

    public void reportWithMap(int eventLeve, String id, String guid, long uid, Map<String, String> data) {
        delegate.reportWithMap(eventLeve, id, guid, uid, data);
    }

    public void reportEventWithCode(String eventId, int eventLevel, String guid, String uid, long valueInt) {
        // The event count is fixed at 1; use reportEventWithLevel to pass another count.
        delegate.reportEventWithLevel(eventId, eventLevel, guid, uid, valueInt, 1);
    }

    public void reportEventWithLevel(String eventId, int eventLevel, String guid, String uid, long valueInt,
                                     int eventCount) {
        delegate.reportEventWithLevel(eventId, eventLevel, guid, uid, valueInt, eventCount);
    }

    /**
     * Reports a custom metric event.
     *
     * @param eventId    The event ID
     * @param guid       The event guid
     * @param aggregator How the metric is aggregated
     * @param tenant     The tenant identifier
     * @param metric     The metric value
     * @param extraInfo  Extra information map for the event
     * @param extraTags  Extra tags for the event
     * @return the delegate's result
     */
    public boolean reportCustomEvent(String eventId, String guid, Aggregator aggregator, String tenant, Number metric, Map<String, String> extraInfo, Map<String, String> extraTags) {
        return delegate.reportCustomEvent(eventId, guid, aggregator, tenant, metric, extraInfo, extraTags);
    }

    /**
     * 批量上报自定义事件
     *
     * @param event_id         事件id
     * @param guid             事件guid
     * @param metricEntryList  上报值
     * @param extrasList       extra内容
     * @param aggregationValue 附加内容
     * @return 是否上报成功
     */
    public boolean reportBatch(String event_id, String guid, List<MetricEntry> metricEntryList,
                               Map<String, String> extrasList, Map<String, String> aggregationValue) {
        return delegate.reportBatch(event_id, guid, metricEntryList, extrasList, aggregationValue);
    }

    //
    // Methods that handle the value report
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Reports a value with a custom key(guid) specified
     *
     * @param ts     time of the value
     * @param guid   an custom key specified to identify
     * @param pValue the double value
     */
    public void reportValue(long ts, String guid, double pValue) {
        delegate.reportValue(ts, guid, pValue);
    }

    /**
     * Reports a value with its unit
     *
     * @param ts    time of the value
     * @param key   key to distinguish different values
     * @param value the double value
     * @param unit  the unit of the value
     */
    public void reportValueWithUnit(long ts, String key, double value, String unit) {
        delegate.reportValueWithUnit(ts, key, value, unit);
    }

    public void reportValueWithUnit(long ts, String key, double value, String unit, Property property) {
        delegate.reportValueWithUnit(ts, key, value, unit, property);
    }

    /**
     * Reports a period event.
     *
     * @param eventId   the event id
     * @param eventType a custom value to identify the purpose of the statistics data
     * @param evt       a custom value to identify the event of the statistics data
     * @param startTime start time
     * @param endTime   end time
     * @param desc      desc
     * @param duration  duration
     * @param isSuc     if it succeeds
     */
    public void reportPeriodEvent(String eventId, String eventType, String evt, Date startTime, Date endTime,
                                  String desc, int duration, String isSuc) {
        delegate.reportPeriodEvent(eventId, eventType, evt, startTime, endTime, desc, duration, isSuc);
    }

    /**
     * Reports a location.
     *
     * @param latitude  double value to use
     * @param longitude double value to use
     * @param altitude  double value to use
     */
    public void reportLocation(double latitude, double longitude, double altitude) {
        delegate.reportLocation(latitude, longitude, altitude);
    }

    //
    // Methods that handle long values report
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Reports a message to the server.
     *
     * @param pLog the message to upload to server
     */
    public void reportLog(String pLog) {
        delegate.reportLog(pLog);
    }

    /**
     * Reports content to server.
     *
     * @param time      report time
     * @param eventType the event type
     * @param pContent  the content
     */
    public void reportContent(long time, String eventType, String pContent) {
        // Forwards to the delegate's reportCustomContent.
        delegate.reportCustomContent(time, eventType, pContent);
    }

    /**
     * Reports long values by using a custom string key.
     *
     * @param eventId: the event id
     * @param field:   the custom string to help identify specific cases
     * @param min:     a long value to report
     * @param max:     the long values to report
     */
    public void reportLongValues(String eventId, String field, long min, Map<String, Long> max) {
        delegate.reportLongValues(eventId, field, min, max);
    }

    /**
     * Reports throwable to server.
     *
     * @param time      report time
     * @param throwable statistics throwable object
     */
    public void reportThrowable(long time, Throwable throwable) {
        delegate.reportThrowable(time, throwable);
    }

    /**
     * Returns the statistics for an event and collected time.
     *
     * @param eventId      the event id
     * @param collectTime: the time to collect statistics for the event
     * @return the statistics result
     */
    public StatisResult getStatistics(String eventId, long collectTime) {
        return delegate.getStatistics(eventId, collectTime);
    }

    /**
     * Check if there is pending data that fits the search condition.
     *
     * @param eventId    event id
     * @param pEventType event type
     * @param pEvent:    event
     * @return true if there is pending data
     */
    public boolean hasPendingData(String eventId, String pEventType, String pEvent) {
        return delegate.hasPendingData(eventId, pEventType, pEvent);
    }

    public void setNetworkListener(NetworkListener listener) {
        delegate.setNetworkListener(listener);
    }

    public boolean hasTagValue(String tag, String value) {
        return delegate.hasTagValue(tag, value);
    }

    /**
     * Checks the given tag.
     *
     * @param aTag the tag string to use to check
     * @return true if the tag is valid
     */
    public boolean hasTag(String aTag) {
        // Passes a null tag set, so the delegate alone decides what a tag check without a set
        // means.
        return hasTagIn(aTag, null);
    }

    /**
     * Checks the given tag against a set of tags.
     *
     * @param pTag        the given tag string to check
     * @param pTagsOnline set of valid tags
     * @return the delegate's result
     */
    public boolean hasTagIn(String pTag, Set<String> pTagsOnline) {
        return delegate.hasTagIn(pTag, pTagsOnline);
    }

    /**
     * 获取客户端id
     *
     * @return 客户端id
     */
    public String getDeviceId() {
        return delegate.getDeviceId();
    }

    /**
     * Sets the user id for the statistics.
     *
     * @param id user id to set
     */
    public void setUserId(String id) {
        delegate.setUserId(id);
    }

    /**
     * Gets the user id associated with the statistics.
     *
     * @return the id that was previously set to HiidoSDK
     */
    public String getUserId() {
        return delegate.getUserId();
    }

    /**
     * Sets the session id.
     *
     * @param id session id to use for session-related statistics
     */
    public void setSessionId(String id) {
        delegate.setSessionId(id);
    }

    public void setSessionTag(String tag) {
        delegate.setSessionTag(tag);
    }

    /**
     * 设置回调
     *
     * @param initInfo 回调
     */
    public void setListener(StatisListener initInfo) {
        // Writes to the shared instance, not to this one. setEnabled(true) reads the callback of
        // its own instance, so set the listener before enabling.
        HiidoSDK.INSTANCE.callback = initInfo;
    }

    /**
     * Reports session events to server.
     *
     * @param content session
     */
    public void reportSession(StatisItem content) {
        delegate.reportSession(content);
    }

    /**
     * Reports an statis item
     *
     * @param item statis item
     */
    public void reportStatisItem(StatisItem item) {
        delegate.reportStatisItem(item);
    }

    /**
     * Reports the touch event
     *
     * @param pEvent the MotionEvent
     */
    public void reportTouch(MotionEvent pEvent) {
        delegate.reportTouch(pEvent);
    }

    /**
     * 获取版本信息
     *
     * @return 版本信息
     */
    public String getVersion() {
        return delegate.getVersion();
    }

    /**
     * Activity end events
     *
     * @param ts           time of the event
     * @param pActivityIns meta data for activity instance
     */
    public void reportActivityEnd(long ts, Activity pActivityIns) {
        delegate.reportActivityEnd(ts, pActivityIns);
    }

    public void setupCoreContext(final Context pContext) {
        delegate.setupCoreContext(ContextUtil.toAppContext(pContext));
    }

    /**
     * 增加自定义属性
     *
     * @param pKey   key
     * @param pValue value
     */
    public void putExtra(String pKey, String pValue) {
        delegate.putExtra(pKey, pValue);
    }

    /**
     * 设置额外信息
     *
     * @param extras 附加信息
     */
    public void setExtraInfo(Map<String, String> extras) {
        // Uses the context stored by init, which is null before init.
        ConfigCenter.setExtraInfo(context, extras);
    }

    /**
     * Injects the application state.
     *
     * @param state the application state, foreground, background or unknown
     */
    public void setAppState(AppState state) {
        appState = state;
        // The field is updated before the delegate. getAppState answers from the field and never
        // asks the delegate.
        delegate.setAppState(state);
    }

    public AppState getAppState() {
        return appState;
    }

    /**
     * 设置当前页面
     */
    public void setCurrentPage(String pageName) {
        delegate.setCurrentPage(pageName);
    }

    public void reportPageEvent(String clientId, PageActionReportOption option) {
        delegate.reportPageEvent(clientId, option);
    }

    public void reportPageAction(Activity activity, PageActionReportOption option) {
        delegate.reportPageAction(activity, option);
    }

    public Context getContext() {
        // Asks the delegate, which may differ from the context field stored by init.
        return delegate.getContext();
    }

    public void addTags(String... tags) {
        ConfigCenter.addTags(context, tags);
    }

    public void setDebugTag(String debugTag) {
        delegate.setDebugTag(debugTag);
    }

    /**
     * Register event handler
     *
     * @param handler the event handler to register
     * @return the instance of current sdk
     */
    public HiidoSDK registerHandler(StatisHandler handler) {
        // The registry is static, so a handler applies process-wide. Returns this so calls can be
        // chained.
        HandlerRegistry.register(handler);
        return this;

    }

    /**
     * Reports the share platform
     */
    public void reportShare(String event_id, int key, String event_type, ShareType type, String platform, String url, String shareType) {
        delegate.reportShare(event_id, key, event_type, type, platform, url, shareType);
    }

    public enum PageActionReportOption {REPORT_ON_FUTURE_RESUME, DO_NOT_REPORT_ON_FUTURE_RESUME}

    public InitInfo getInitInfo() {
        return delegate.getInitInfo();
    }

    public void flushIfEnabled() {
        // Checks the enabled flag of the shared instance, but flushes the delegate of this
        // instance.
        HiidoSDK inst = HiidoSDK.getInstance();
        if (inst.isEnabled()) {
            // Only pending data is flushed here; flush() calls the delegate with no enabled check.
            delegate.flushPending();
        }
    }

    public void flush() {
        delegate.flush();
    }

    public void setTimeout(long timeout) {
        delegate.setTimeout(timeout);
    }

    public AppInfo getAppInfo() {
        return delegate.getAppInfo();
    }

    /**
     * Initialize HiidoSDK once; later calls are ignored.
     */
    public synchronized void init(Context ctx, AppInfo info, InitInfo initInfo) {
        // Later calls return silently, even when they pass a different context, AppInfo or
        // InitInfo.
        if (initialized) {
            return;
        }
        // Reads the shared instance's config, so the base URL must be set through
        // Config.setBaseUrl before init for this to become true.
        notMainProcess = !TextUtil.isEmpty(getInstance().getConfig().getBaseUrl());
        context = ContextUtil.toAppContext(ctx);
        // ConfigCenter and EnvInfo are set up before the feature flag below is queried.
        ConfigCenter.init(context);
        EnvInfo.init(context);
        // The feature flag picks which delegate implementation replaces the default one.
        if (ConfigCenter.isEnabled(ABNameDefine.NEW_PACKER_MODULE)) {
            delegate = new PackerStatisDelegate();
        } else {
            delegate = new LegacyStatisDelegate();
        }
        // initialized is set only after the new delegate's init returns. If that call throws, the
        // flag stays false and a later init call runs again.
        delegate.init(context, info, initInfo);
        initialized = true;
    }

    /**
     * Initializes with appInfo fully specified
     *
     * @param context          context
     * @param appId            appId
     * @param productChannel   channel
     * @param appVersion       appVersion
     * @param hiidoSdkInitInfo initInfo
     */
    public void initWithAppInfo(Context context, String appId, String productChannel,
                                String appVersion, InitInfo hiidoSdkInitInfo) {
        // Only channel, app id and version are filled in; every other AppInfo field keeps its
        // default.
        AppInfo appInfo = new AppInfo();
        appInfo.setChannel(productChannel);
        appInfo.setAppId(appId);
        appInfo.setVersion(appVersion);
        init(context, appInfo, hiidoSdkInitInfo);
    }

    public String queryValue(Context context, String key) {
        return delegate.queryValue(ContextUtil.toAppContext(context), key);
    }

    /**
     * Report statis
     *
     * @param evt  eventId
     * @param stat statis_content from user
     */
    public void reportStatis(String evt, StatisContent stat) {
        delegate.reportStatis(evt, stat);
    }

    /**
     * Reports statistics with a flag.
     *
     * @param eventId    the event ID to report
     * @param statistics the statistics content
     * @param immediate  the flag passed to the delegate
     */
    public void reportStatisWithFlag(String eventId, StatisContent statistics, boolean immediate) {
        delegate.reportStatisWithFlag(eventId, statistics, immediate);
    }

    /**
     * Reports the statis with context
     *
     * @param ctx      context
     * @param pEventId eventid
     * @param pStatis  statis
     */
    public void reportStatisWithContext(Context ctx, String pEventId, StatisContent pStatis) {
        delegate.reportStatisWithContext(ContextUtil.toAppContext(ctx), pEventId, pStatis);
    }

    public void reportStatisWithContextFlag(Context ctx, String pEventId, StatisContent pStatis,
                                            boolean needCached) {
        delegate.reportStatisWithContextFlag(ContextUtil.toAppContext(ctx), pEventId, pStatis, needCached);
    }

    /**
     * report event with statistics content
     *
     * @param eventId event id
     * @param content statistics content
     */
    public void reportStatisContent(String eventId, StatisContent content) {
        delegate.reportStatisContent(eventId, content);
    }

    public ConfigInfo buildConfigInfo() {
        ConfigInfo configInfo = new ConfigInfo();
        // Deprecated fields are still copied into ConfigInfo.
        configInfo.setAnonymous(getConfig().anonymous);
        configInfo.setBaseUrl(Config.baseUrlOf(getConfig()));
        configInfo.setMaxRecordCount(getConfig().maxRecordCount);
        return configInfo;
    }

    /**
     * get client id
     *
     * @param pcontext context
     * @return client id
     * @deprecated Deprecated. use {@link HiidoSDK#getDeviceId()}
     */
    @Deprecated
    public String getClientId(Context pcontext) {
        return ClientIdHelper.getClientId(ContextUtil.toAppContext(pcontext));
    }

    public String getDeviceToken(Context pcontext) {
        return DeviceInfo.getDeviceToken(ContextUtil.toAppContext(pcontext));
    }

    /**
     * Looks up the client id on a worker thread and passes it to the callback.
     */
    public void getDeviceToken(Context pcontext, final DeviceIdCallback callback) {
        // The context is converted on the calling thread. The lookup runs on a TaskExecutor
        // worker.
        final Context c = ContextUtil.toAppContext(pcontext);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String token = ClientIdHelper.getClientId(c);
                // The callback runs on the worker thread, not the caller's thread, and must be
                // non-null.
                callback.onDeviceId(token);
            }
        });
    }

    /**
     * get network type
     *
     * @param pContext param
     * @return net type
     */
    public String getNetworkType(Context pContext) {
        return DeviceInfo.getNetworkType(ContextUtil.toAppContext(pContext));
    }

    public interface DeviceIdCallback {
        void onDeviceId(String deviceId);
    }

    /**
     * Most setters only store a field on this Config. Several instead write process-wide state:
     * reportHost and reportHosts, SampleConfig, InsideMode, OaidController, FloatingService,
     * MainExecutorHolder, DebugLog and PerfLog. Those affect every Config.
     */
    public static class Config {
        /**
         * 60 * 1000 = 60,000 ms, which is one minute.
         */
        public static final int ONE_MINUTE_MS = 60 * 1000;
        /**
         * setBatchSize does not clamp to MIN_BATCH_SIZE or MAX_BATCH_SIZE.
         */
        public static final int MAX_BATCH_SIZE = 100;
        public static final int MIN_BATCH_SIZE = 10;
        /**
         * 600,000 ms is 10 minutes, the default of cacheExpireMs.
         */
        public static final int TEN_MINUTES_MS = 600000;
        /**
         * 30,000 ms is 30 seconds, the default of flushIntervalMs.
         */
        public static final int THIRTY_SECONDS_MS = 30000;
        /**
         * 1,800,000 ms is 30 minutes.
         */
        public static final int THIRTY_MINUTES_MS = 1800000;
        public volatile String baseUrl; // base url config
        @Deprecated
        public boolean sampleEnabled = false;

        @Deprecated
        public int cacheExpireMs = TEN_MINUTES_MS;
        @Deprecated
        public long flushIntervalMs = THIRTY_SECONDS_MS;
        public boolean crashReportEnabled = false;
        @Deprecated
        public boolean persistEnabled = true;
        @Deprecated
        public boolean retryEnabled = true;
        public boolean logEnabled = false;
        public boolean offlineEnabled = false;
        @Deprecated
        public boolean anonymous = false;
        public boolean uploadEnabled = true;
        public boolean dryRun = false;
        public Set<String> tagSet;
        /**
         * Defaults to 10. setBatchSize stores any int unchecked, including zero or negative
         * values.
         */
        public int batchSize = MIN_BATCH_SIZE;

        /**
         * Set by setRetryLimit, which returns void, so it cannot be chained like the other
         * setters.
         */
        public int retryLimit = 30;
        public boolean sendOnExit = true;
        /**
         * 1800 seconds is 30 minutes.
         */
        public int sessionTimeoutSec = 1800;
        /**
         * Heartbeat interval in seconds, 60 by default.
         */
        public int heartbeatSec = 60;
        public boolean compressPayload = false;
        public boolean secureTransport = false;
        /**
         * These three defaults (0.5, 0.6 and 15 seconds) are replaced together by
         * setSamplingThresholds, without range checks.
         */
        public float sampleRate = 0.5f;
        public float memoryThreshold = 0.6f;
        public float pollIntervalSec = 15f;
        @Deprecated
        public int maxRecordCount = 100;
        @Deprecated
        public boolean autoStart = true;
        public String userIdentifier;
        public String channel;
        public String appId;
        /**
         * Final and owned by this Config. addRecord, loadRecords, removeRecord and clearRecords
         * all change this one queue.
         */
        public final RecordQueue recordQueue = new RecordQueue();
        public boolean autoUpload = true;

        /**
         * Reads the field directly, so config must be non-null.
         */
        public static String baseUrlOf(Config config) {
            return config.baseUrl;
        }

        /**
         * set the dry run mode
         *
         * @param dryRun dry run params
         * @return the config
         */
        public Config setDryRunMode(boolean dryRun) {
            this.dryRun = dryRun;
            return this;
        }

        /**
         * set auto upload or not, default is true
         *
         * @param autoReport auto report params
         * @return the config
         */
        public Config setAutoUpload(boolean autoReport) {
            this.autoUpload = autoReport;
            return this;
        }

        /**
         * Whether dry run mode is set, default is false
         *
         * @return dry run mode or not
         */
        public boolean isDryRun() {
            return dryRun;
        }

        /**
         * Get the auto upload data or not
         *
         * @return true or false
         */
        public boolean isAutoUpload() {
            return autoUpload;
        }

        /**
         * 设置制定渠道
         *
         * @param channel 指定渠道
         * @return config
         */
        public Config setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public String getChannel() {
            return channel;
        }

        /**
         * Sets the URL base of the service; "https://" is prepended.
         * Empty values are ignored.
         *
         * @param aBaseUrl a host without scheme
         */
        public Config setBaseUrl(String aBaseUrl) {
            if (!TextUtils.isEmpty(aBaseUrl)) {
                this.baseUrl = "https://" + aBaseUrl;
            }
            return this;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        /**
         * Allows or disables logging; also sets the anonymous flag.
         *
         * @param enabled whether to allow logging
         */
        public Config setLogEnabled(boolean enabled) {
            // The anonymous flag follows the log flag. A later setAnonymous call overrides it.
            this.anonymous = enabled;
            this.logEnabled = enabled;
            return this;
        }

        /**
         * Checks whether crash report is enabled.
         *
         * @return true if crash report is enabled
         */
        public boolean isCrashReportEnabled() {
            return crashReportEnabled;
        }

        /**
         * Sets whether crash report is enabled. Crash report is disabled by default.
         *
         * @param pIs set whether crash report is enabled
         * @return this
         */
        public Config setCrashReportEnabled(boolean pIs) {
            this.crashReportEnabled = pIs;
            return this;
        }

        /**
         * Sets whether to enable debug mode
         *
         * @param pEnable enable debug mode
         */
        public Config setDebugMode(boolean pEnable) {
            // DebugLog and PerfLog hold static switches, so this affects the whole process, not
            // only this Config.
            DebugLog.setDebug(pEnable);
            PerfLog.setDebug(pEnable);
            return this;
        }

        public boolean isFloatingDebug() {
            // Reads the process-wide switch on FloatingService.INSTANCT, not a field of this
            // Config.
            return FloatingService.INSTANCT.isDebug();
        }

        /**
         * Set the flush interval.
         *
         * @param pFlushInterval set flush interval
         */
        public Config setFlushInterval(long pFlushInterval) {
            // No range check; zero and negative values are stored as given.
            this.flushIntervalMs = pFlushInterval;
            return this;
        }

        public long getFlushInterval() {
            return flushIntervalMs;
        }

        /**
         * Set tags; null is ignored.
         *
         * @param tags the tags
         */
        public Config setTags(String... tags) {
            // A null array keeps the previous tags. An empty array clears them.
            if (tags == null) {
                return this;
            }

            // The existing set is cleared and reused, so a set obtained earlier from getTagSet
            // sees the new tags. Duplicates collapse; for example, ("a", "a", "b") leaves 2 tags.
            if (this.tagSet == null) {
                this.tagSet = new HashSet<>(tags.length);
            } else {
                this.tagSet.clear();
            }
            this.tagSet.addAll(Arrays.asList(tags));
            return this;
        }

        /**
         * Set the batch size. Defaults to 10.
         *
         * @param pBatchSize the batch size
         */
        public Config setBatchSize(int pBatchSize) {
            this.batchSize = pBatchSize;
            return this;
        }

        public int getBatchSize() {
            return batchSize;
        }

        /**
         * Sets the retry limit for the configuration.
         *
         * @param limit the retry limit to set
         */
        public void setRetryLimit(int limit) {
            this.retryLimit = limit;
        }

        /**
         * Sets if anonymous mode is on. Default is false.
         *
         * @param anonymous whether to set anonymous as true
         * @return the instance of this config
         */
        @Deprecated
        public Config setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        @Deprecated
        public boolean isAnonymous() {
            return anonymous;
        }

        /**
         * Disables the SDK.
         */
        public Config disable() {
            // Goes through the shared instance. setEnabled(false) only clears the flag and does
            // not call the delegate.
            HiidoSDK.getInstance().setEnabled(false);
            return this;
        }

        /**
         * set the session timeout with seconds
         *
         * @param timeoutSec default value is 1800
         * @return the Config instance
         */
        public Config setSessionTimeout(int timeoutSec) {
            this.sessionTimeoutSec = timeoutSec;
            return this;
        }

        public int getSessionTimeout() {
            return sessionTimeoutSec;
        }

        /**
         * 设置offline开关，默认为关闭
         *
         * @param enabled 是否启动offline功能
         */
        public Config setOfflineEnabled(boolean enabled) {
            this.offlineEnabled = enabled;
            return this;
        }

        public boolean isOfflineEnabled() {
            return offlineEnabled;
        }

        /**
         * Checks whether retry is enabled.
         *
         * @return true if retry is enabled
         */
        @Deprecated
        public boolean isRetryEnabled() {
            return this.retryEnabled;
        }

        /**
         * Sets whether retry is enabled. Retry is enabled by default.
         *
         * @param pRetry whether to enable data retry
         * @return the instance of this config
         */
        @Deprecated
        public Config setRetryEnabled(boolean pRetry) {
            this.retryEnabled = pRetry;
            return this;
        }

        /**
         * Sets the user's identifier.
         *
         * @param pIdentifier the user's identifier
         */
        public void setUserIdentifier(String pIdentifier) {
            this.userIdentifier = pIdentifier;
        }

        /**
         * get the userIdentifier
         *
         * @return the userIdentifier
         */
        public String getUserIdentifier() {
            return userIdentifier;
        }

        /**
         * Sets the send-on-exit flag.
         *
         * @param enabled the flag value
         * @return this instance for fluent builder chaining
         */
        public Config setSendOnExit(boolean enabled) {
            this.sendOnExit = enabled;
            return this;
        }

        /**
         * Sets the secure transport flag.
         *
         * @param secure the flag value
         * @return this instance for fluent builder chaining
         */
        public Config setSecureTransport(boolean secure) {
            this.secureTransport = secure;
            return this;
        }

        /**
         * Checks whether logging is enabled.
         *
         * @return true if logging is enabled
         */
        public boolean isLogEnabled() {
            return logEnabled;
        }

        public Config setUploadEnabled(boolean enabled) {
            this.uploadEnabled = enabled;
            return this;
        }

        public boolean isUploadEnabled() {
            return uploadEnabled;
        }

        public Set<String> getTagSet() {
            return tagSet;
        }

        public boolean isSendOnExit() {
            return sendOnExit;
        }

        public int getRetryLimit() {
            return retryLimit;
        }

        /**
         * Sets whether payload compression is enabled.
         *
         * @param pCompress whether to enable data compression
         * @return the instance of this config
         */
        public Config setCompressPayload(boolean pCompress) {
            this.compressPayload = pCompress;
            return this;
        }

        /**
         * @param interval the heartbeat interval, default is 60
         * @return the Config instance
         */
        public Config setHeartbeatInterval(int interval) {
            this.heartbeatSec = interval;
            return this;
        }

        public int getHeartbeatInterval() {
            return heartbeatSec;
        }

        /**
         * 设置采样参数
         *
         * @param threshold 采样比例
         * @param poly      内存阈值
         * @param interval  检查间隔
         */
        public Config setSamplingThresholds(float threshold, float poly, float interval) {
            // Parameter order maps to sampleRate, memoryThreshold and pollIntervalSec. None of the
            // values is checked.
            this.sampleRate = threshold;
            this.memoryThreshold = poly;
            this.pollIntervalSec = interval;
            return this;
        }

        public boolean isSecureTransport() {
            return secureTransport;
        }

        /**
         * Checks whether payload compression is enabled.
         *
         * @return true if data compression is enabled
         */
        public boolean isCompressPayload() {
            return compressPayload;
        }

        public void addRecord(CacheRecord cr) {
            recordQueue.add(cr);
        }

        public RecordQueue getRecordQueue() {
            return recordQueue;
        }

        public void loadRecords(String pRecordsJson) {
            // Parsed records are appended; records already in the queue are kept.
            List<CacheRecord> recordList = RecordParser.parse(pRecordsJson);
            recordQueue.addAll(recordList);
        }

        public void removeRecord(CacheRecord cr) {
            recordQueue.remove(cr);
        }

        public String getAppId() {
            return appId;
        }

        public void clearRecords() {
            recordQueue.clear();
        }

        /**
         * Sets the app id; a non-empty value also becomes the report host,
         * a non-empty list replaces the report hosts.
         */
        public Config setAppIdAndHosts(String appId, List<String> hosts) {
            // The app id is stored even when it is null or empty.
            this.appId = appId;
            if (appId != null && !appId.isEmpty()) {
                // A non-empty app id also overwrites the process-wide reportHost.
                reportHost = appId;
            }
            if (hosts != null && !hosts.isEmpty()) {
                // The list is copied into a new array before it replaces reportHosts. A null or
                // empty list leaves the hosts unchanged.
                String[] hostArray = new String[hosts.size()];
                for (int index = 0; index < hosts.size(); index++) {
                    hostArray[index] = hosts.get(index);
                }
                HiidoSDK.setReportHosts(hostArray);
            }
            return this;
        }

        /**
         * Sets the host app.
         */
        public Config setHostApp(InsideMode.HostApp hostApp) {
            InsideMode.setHostApp(hostApp);
            return this;
        }

        /**
         * Adds an OAID listener; ignored below API level 28.
         *
         * @param listener the listener to be added.
         * @return the Config instance.
         */
        public Config addOaidListener(OaidController.OaidListener listener) {
            // Below API level 28 the listener is dropped and never registered.
            if (Build.VERSION.SDK_INT < 28) {
                return this;
            }
            OaidController.INSTANCE.addListener(listener);
            return this;
        }

        /**
         * Sets the minimum sample size, at least 5.
         *
         * @param minSampleSize the minimum sample size to set
         * @return the Config instance
         */
        public Config setMinSampleSize(int minSampleSize) {
            // Values of 5 or less become 5. For example, 3 gives 5 and 8 gives 8. SampleConfig is
            // static, so this applies process-wide.
            SampleConfig.minSampleSize = (minSampleSize <= 5) ? 5 : minSampleSize;
            return this;
        }

        /**
         * Sets the maximum sample size, at least 10000.
         *
         * @param maxSampleSize - the maximum sample size to set
         * @return this Config instance
         */
        public Config setMaxSampleSize(int maxSampleSize) {
            // Values of 10000 or less become 10000. For example, 500 gives 10000 and 20000 gives
            // 20000. The setting is process-wide.
            SampleConfig.maxSampleSize = (maxSampleSize <= 10000) ? 10000 : maxSampleSize;
            return this;
        }

        /**
         * Set whether to display the floating window used in debugging
         */
        public Config setFloatingDebug(boolean isFloatingDebug) {
            // A process-wide switch on FloatingService.INSTANCT.
            FloatingService.INSTANCT.setDebug(isFloatingDebug);
            return this;
        }

        /**
         * Sets the main thread executor.
         *
         * @param executor the main thread executor
         * @return the current Config instance
         */
        public Config setCrashHandler(MainThreadExecutor executor) {
            // Stores the executor process-wide in MainExecutorHolder.
            MainExecutorHolder.setExecutor(executor);
            return this;
        }
    }

}
