/*
 * Process-wide entry point for statistics reporting: the single sInstance forwards nearly every
 * report, query and setting call to a StatisApi delegate, adding little on the way beyond null
 * maps, default counts or context conversion. The delegate starts as a DefaultStatisApi and is
 * replaced once, in initialize, by a PackerStatisApi or a ClassicStatisApi chosen from a
 * ConfigManager flag, so calls made before initialize reach the default object. Alongside the
 * delegate it keeps its own state: the static server host and IP list, the enabled flag, the
 * current AppState, the application context and an SdkConfig. SdkConfig is a mutable settings
 * holder with chainable setters, several of which write static state in other classes instead of
 * its own fields.
 */
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.yy.hiidostatis.config.ABNameDefine;
import com.yy.hiidostatis.defs.controller.OaidController;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.defs.obj.ShareType;
import com.yy.hiidostatis.inner.util.InsideMode;
import com.yy.hiidostatis.testui.FloatingService;

import statis.sdk.core.api.AppInfo;
import statis.sdk.core.api.ClassicStatisApi;
import statis.sdk.core.api.ConfigStore;
import statis.sdk.core.api.DefaultStatisApi;
import statis.sdk.core.api.DeviceInfo;
import statis.sdk.core.api.DeviceProviderRegistry;
import statis.sdk.core.api.EventTask;
import statis.sdk.core.api.PackerStatisApi;
import statis.sdk.core.api.StatisApi;
import statis.sdk.core.api.StatisLogListener;
import statis.sdk.core.api.filter.EventCollector;
import statis.sdk.core.api.filter.EventFilter;
import statis.sdk.core.api.filter.EventRuleParser;
import statis.sdk.core.common.log.LogSwitch;
import app.stats.aggregate.MetricPoint;
import statis.sdk.core.common.metric.model.MetricType;
import statis.sdk.core.common.util.ContextUtil;
import statis.sdk.core.common.util.RuntimeInfo;
import statis.sdk.core.common.util.TextUtil;
import statis.sdk.core.config.ConfigManager;
import statis.sdk.core.info.CommonInfo;
import statis.sdk.core.info.listener.Callback2;
import statis.sdk.core.info.listener.Observer2;
import statis.sdk.core.inner.WorkerConfig;
import statis.sdk.core.inner.device.DeviceUtil;
import statis.sdk.core.inner.util.TaskExecutor;
import statis.sdk.core.inner.util.env.DebugFlags;
import statis.sdk.core.inner.util.env.DeviceEnv;
import statis.sdk.core.inner.util.id.DeviceIdHelper;
import statis.sdk.ext.device.provider.DeviceProvider;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HiidoSDK {

    /**
     * Set by initialize to true when the current config's mAppKey is non-empty at that moment; no
     * other method here writes it.
     */
    public static boolean sNotMainProcess;
    /**
     * Read through getHost; only setServerConfig replaces it, and only with a non-empty value.
     */
    public static volatile String sHost = "log.stats.example";
    public static final int MAX_BUFFER_SIZE = 50000;
    public static final String TAG_METRICS = "SDK_METRICS";
    public static final String TAG_SUC = "SDK_SUC";
    public static final String TAG_FAIL = "SDK_FAIL";
    public static final String TAG_DUR = "SDK_DUR";

    /**
     * Default server addresses; setServerConfig swaps in a whole new array, so a reader of this
     * volatile field sees either the old list or the new one, never a half-filled array.
     */
    public static volatile String[] sServerIps =
            new String[]{"203.0.113.1", "203.0.113.2", "203.0.113.3",
                    "203.0.113.4", "203.0.113.5", "203.0.113.6",
                    "203.0.113.7", "203.0.113.8", "203.0.113.9"};
    /**
     * Created when the class loads; getInstance simply returns this field.
     */
    public static HiidoSDK sInstance = new HiidoSDK();
    /**
     * Application context, set only by initialize; it is null before that, and addTags,
     * setExtraInfo and setEnabled(true) pass it on as it is.
     */
    public Context mContext;
    /**
     * Local enabled state read by isEnabled and flush; setEnabled(false) changes only this flag.
     */
    public volatile boolean mEnabled = false;
    /**
     * Last value given to setAppState; getAppState reads this field, not the delegate.
     */
    public volatile AppState mAppState = AppState.UNKNOWN;
    /**
     * Every forwarding method calls whatever object is here at call time; initialize replaces it
     * once.
     */
    public StatisApi mDelegate = new DefaultStatisApi();
    /**
     * Replaced wholesale by setConfig; getCommonInfo and initialize read from whichever object is
     * current.
     */
    public HiidoSDK.SdkConfig mConfig = new HiidoSDK.SdkConfig();
    /**
     * Guards initialize; set only after the delegate's init returns, so an init that throws leaves
     * it false.
     */
    public boolean mInitialized = false;

    public static HiidoSDK getInstance() {
        return sInstance;
    }

    /**
     * 设置服务的host和ip
     *
     * @param host 服务host
     * @param ips  服务ip列表
     */
    public static void setServerConfig(String host, List<String> ips) {
        // A null or empty host keeps the previous value; host and list are applied independently,
        // so a valid host with an empty list changes only the host.
        if (null != host && !host.isEmpty()) {
            sHost = host;
        }
        if (null != ips && !ips.isEmpty()) {
            // The copy is filled completely before the single assignment below. Example: ips ["a",
            // "b"] yields a two-element array replacing the nine defaults; an empty or null list
            // leaves the old array in place.
            String[] tempIps = new String[ips.size()];
            for (int i = 0; i < ips.size(); i++) {
                tempIps[i] = ips.get(i);
            }
            sServerIps = tempIps;
        }
    }

    public static String getHost() {
        return sHost;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes what every later caller
     * sees.
     */
    public static String[] getServerIps() {
        return sServerIps;
    }

    /**
     * @same {@link StatisApi#reportEvent(long, String)}
     */
    public void reportEvent(long uid, String content) {
        mDelegate.reportEvent(uid, content);
    }

    /**
     * @same {@link StatisApi#reportCount}
     */
    public void reportCount(int appId, String channel, String event, long count) {
        mDelegate.reportCount(appId, channel, event, count);
    }

    /**
     * @same {@link StatisApi#reportCountEvent}
     */
    public void reportCountEvent(int appId, String channel, String event, long acc, int count) {
        mDelegate.reportCountEvent(appId, channel, event, acc, count);
    }

    /**
     * @same {@link StatisApi#reportTaggedCount}
     */
    public void reportTaggedCount(String tag, int appId, String channel, String event, long count) {
        // The single count is passed as the accumulated value with a count of 1:
        // reportTaggedCount("t", 1, "c", "e", 5) reaches the delegate as acc 5, count 1.
        mDelegate.reportTaggedCount(tag, appId, channel, event, count, 1);
    }

    /**
     * Passes acc and count through unchanged, unlike the five-argument overload above.
     */
    public void reportTaggedCount(String tag, int appId, String channel, String event, long acc, int count) {
        mDelegate.reportTaggedCount(tag, appId, channel, event, acc, count);
    }

    /**
     * @same {@link StatisApi#reportCountWithMap}
     */
    public void reportCountWithMap(int appId, String channel, String event, long count, Map<String, String> map) {
        mDelegate.reportCountWithMap(appId, channel, event, count, map);
    }

    /**
     * @same {@link StatisApi#reportWithType}
     */
    public void reportWithType(int appId, String channel, long duration, String event) {
        // Same delegate method as reportWithTypeAndMap, called with a null map.
        mDelegate.reportWithType(appId, channel, duration, event, null);
    }

    public void reportWithTypeAndMap(
            int appId, String channel, long duration, String event, Map<String, String> map) {
        mDelegate.reportWithType(appId, channel, duration, event, map);
    }

    /**
     * @same {@link StatisApi#reportDurationEvent}
     */
    public void reportDurationEvent(long uid, String event, String channel, long duration, String msg) {
        mDelegate.reportDurationEvent(uid, event, channel, duration, msg);
    }

    /***
     * @same {@link StatisApi#reportEventEx}
     */
    public void reportEventSimple(String tag, int spare, String event, long duration, String msg) {
        // Same as reportEventEx, with a null map.
        mDelegate.reportEventEx(tag, spare, event, duration, msg, null);
    }

    public void reportEventEx(String tag, int spare, String event, long duration, String msg, Map<String, String> map) {
        mDelegate.reportEventEx(tag, spare, event, duration, msg, map);
    }

    /**
     * @same {@link StatisApi#reportSessionStart}
     */
    public void reportSessionStart(long uid) {
        mDelegate.reportSessionStart(uid);
    }

    /**
     * @same {@link StatisApi#reportNumeric}
     */
    public void reportNumeric(long uid, String key, double value) {
        mDelegate.reportNumeric(uid, key, value);
    }

    /**
     * @same {@link StatisApi#reportNumericWithExtra}
     */
    public void reportNumericWithExtra(long uid, String key, double value, String extras) {
        mDelegate.reportNumericWithExtra(uid, key, value, extras);
    }

    /**
     * @same {@link StatisApi#reportNumericWithProperty}
     */
    public void reportNumericWithProperty(long uid, String key, double value, String extras, Property property) {
        mDelegate.reportNumericWithProperty(uid, key, value, extras, property);
    }

    /**
     * Goes to ConfigManager with mContext rather than through the delegate, so before initialize
     * the context passed is null.
     */
    public void addTags(String... tags) {
        ConfigManager.addTags(mContext, tags);
    }

    /**
     * @same {@link StatisApi#reportGeoPoint}
     */
    public void reportGeoPoint(double lon, double lat, double alt) {
        mDelegate.reportGeoPoint(lon, lat, alt);
    }

    /**
     * @same {@link StatisApi#setAccount}
     */
    public void setAccount(String account) {
        mDelegate.setAccount(account);
    }

    /**
     * @same {@link StatisApi#reportMapEvent}
     */
    public void reportMapEvent(String tag, String spare, String event, Map<String, String> map) {
        mDelegate.reportMapEvent(tag, spare, event, map);
    }

    public void reportLongMap(String tag, String spare, long uid, Map<String, Long> map) {
        mDelegate.reportLongMap(tag, spare, uid, map);
    }

    /**
     * 获取是否允许上报
     *
     * @return true - 允许上报，false - 不允许上报
     */
    public boolean isAllowed(String eventName) {
        return isAllowedFor(eventName, null);
    }

    /**
     * 获取是否允许上报
     *
     * @param tag 区分不同功能的参数
     * @return true - 允许上报，false - 不允许上报
     */
    public boolean isAllowedFor(String eventName, Set<String> tag) {
        return mDelegate.isAllowedFor(eventName, tag);
    }

    public boolean isSwitchOn(String key, String value) {
        return mDelegate.isSwitchOn(key, value);
    }

    /**
     * @same {@link StatisApi#reportEventWithMap}
     */
    public void reportEventWithMap(String event, int spare, String msg, String channel, long duration, Map<String, String> eventMap) {
        mDelegate.reportEventWithMap(event, spare, msg, channel, duration, eventMap);
    }

    /**
     * @same {@link StatisApi#reportTimeRange}
     */
    public void reportTimeRange(String tag, String spare, String event,
                                Date fromDate, Date toDate,
                                String eventDetail, int eventVersion,
                                String userDefined) {
        mDelegate.reportTimeRange(tag, spare, event, fromDate, toDate, eventDetail, eventVersion, userDefined);
    }

    /**
     * @same {@link StatisApi#setTag}
     */
    public void setTag(String tag) {
        mDelegate.setTag(tag);
    }

    /**
     * @same {@link StatisApi#reportContentWithContext}
     */
    public void reportContentWithContext(Context context, String contentName, StatisContent content) {
        // The context is converted with ContextUtil.getAppContext before reaching the delegate, as
        // in every method here that takes a Context.
        mDelegate.reportContentWithContext(ContextUtil.getAppContext(context), contentName, content);
    }

    /**
     * @same {@link StatisApi#reportStatisticContent(String, StatisContent)}
     */
    public void reportStatistic(String contentName, StatisContent content) {
        mDelegate.reportStatisticContent(contentName, content);
    }

    /**
     * @same {@link StatisApi#reportException}
     */
    public void reportException(long uid, Throwable throwable) {
        mDelegate.reportException(uid, throwable);
    }

    /**
     * @same {@link StatisApi#reportError}
     */
    public void reportError(String log) {
        mDelegate.reportError(log);
    }

    /**
     * Same as enableAndStart(true).
     */
    public void enable() {
        enableAndStart(true);
    }

    public void setEnabled(boolean enabled) {
        // The flag is stored first; only a true value also initializes DeviceIdHelper with
        // mContext and is forwarded, so setEnabled(false) leaves the delegate unchanged.
        mEnabled = enabled;
        if (mEnabled) {
            DeviceIdHelper.init(mContext);
            mDelegate.setEnabled(mEnabled);
        }
    }

    /**
     * @same {@link StatisApi#hasPermission}
     */
    public boolean hasPermission(String token, String appKey, String key) {
        return mDelegate.hasPermission(token, appKey, key);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * @same {@link StatisApi#start}
     */
    public void enableAndStart(boolean enabled) {
        // start is called whatever the flag is, so enableAndStart(false) clears the local flag yet
        // still starts the delegate.
        setEnabled(enabled);
        mDelegate.start();
    }

    public void stop() {
        // Forwards to the delegate without touching mEnabled, so isEnabled can still return true
        // after stop.
        mDelegate.stop();
    }

    /**
     * @same {@link StatisApi#setCallback}
     */
    public void setCallback(Observer2 observer2) {
        mDelegate.setCallback(observer2);
    }

    /**
     * 设置当前页面
     *
     * @param pageName 页面名称
     */
    public void setCurrentPage(String pageName) {
        mDelegate.setCurrentPage(pageName);
    }

    /**
     * @same {@link StatisApi#reportCustomContent(long, String, String)}
     */
    public void reportCustom(long uid, String event, String jsonValues) {
        mDelegate.reportCustomContent(uid, event, jsonValues);
    }

    /**
     * 设置日志监听器，监听到的日志为统计的内部日志
     *
     * @param listener 日志监听器
     */
    public void setLogListener(StatisLogListener listener) {
        mDelegate.setLogListener(listener);
    }

    public void onTouchEvent(MotionEvent event) {
        mDelegate.onTouchEvent(event);
    }

    public EventTask createEventTask(String event, long uid) {
        return mDelegate.createEventTask(event, uid);
    }

    public boolean reportMetric(String category, String event, MetricType type, String key, Number value,
                                Map<String, String> dimensions, Map<String, String> extras) {
        return mDelegate.reportMetric(category, event, type, key, value, dimensions, extras);
    }

    public boolean reportMetrics(String category, String event, List<MetricPoint> points,
                                 Map<String, String> dimensions, Map<String, String> extras) {
        return mDelegate.reportMetrics(category, event, points, dimensions, extras);
    }

    public void reportShare(String tag, int appId, String event, ShareType type, String value, String account,
                            String extra) {
        mDelegate.reportShare(tag, appId, event, type, value, account, extra);
    }

    public void reportTimesEvent(long uid, String event) {
        mDelegate.reportTimesEvent(uid, event);
    }

    public void reportTimesEvent(long uid, String event, String label) {
        mDelegate.reportTimesEvent(uid, event, label);
    }

    public void reportTimesEvent(long uid, String event, String label, Property property) {
        mDelegate.reportTimesEvent(uid, event, label, property);
    }

    /**
     * @same {@link StatisApi#reportContentSync(String, StatisContent, boolean)}
     */
    public void reportContentSync(String contentName, StatisContent content, boolean sync) {
        mDelegate.reportContentSync(contentName, content, sync);
    }

    public void reportContentSync(Context context, String contentName, StatisContent content, boolean sync) {
        mDelegate.reportContentSync(ContextUtil.getAppContext(context), contentName, content, sync);
    }

    /**
     * @return 当前的AppKey
     */
    public String getAppKey() {
        return mDelegate.getAppKey();
    }

    public void reportContentAsync(String contentName, StatisContent content) {
        mDelegate.reportContentAsync(contentName, content);
    }

    public String getUserId(Context context, String appkey) {
        return mDelegate.getUserId(ContextUtil.getAppContext(context), appkey);
    }

    /**
     * @same {@link StatisApi#setAppContext(Context)}
     */
    public void setAppContext(Context context) {
        mDelegate.setAppContext(ContextUtil.getAppContext(context));
    }

    /**
     * 获取设备UUID
     */
    public String getDeviceId() {
        return mDelegate.getDeviceId();
    }

    /**
     * @deprecated 已废弃
     * @return 设备的ID
     */
    @Deprecated
    public String getOldDeviceId(Context context) {
        // Calls DeviceIdHelper directly on the caller's thread, bypassing the delegate;
        // fetchDeviceId runs the same lookup through TaskExecutor.
        return DeviceIdHelper.getDeviceId(ContextUtil.getAppContext(context));
    }

    /**
     * 获取设备token
     */
    public String getDeviceToken(Context context) {
        return DeviceUtil.getDeviceToken(ContextUtil.getAppContext(context));
    }

    /**
     * Asynchronous form of getOldDeviceId: the lookup and the callback both run inside a task
     * handed to TaskExecutor, on whatever thread that executor uses, so the callback should not
     * assume it runs on the caller's thread.
     */
    public void fetchDeviceId(final Context context, final ResultCallback callback) {
        // Converted before the task is queued, so the Runnable refers only to the converted
        // context and the callback.
        final Context appContext = ContextUtil.getAppContext(context);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String id = DeviceIdHelper.getDeviceId(appContext);
                callback.onResult(id);
            }
        });
    }

    public String getAndroidId(Context context) {
        return DeviceUtil.getAndroidId(ContextUtil.getAppContext(context));
    }

    public String getMac(Context context) {
        return DeviceUtil.getMac(ContextUtil.getAppContext(context));
    }

    /**
     * 获取设备ID的回调接口
     */
    public interface ResultCallback {
        void onResult(String id);
    }

    /**
     * 自定义设备属性
     */
    public HiidoSDK setDeviceInfo(DeviceInfo deviceInfo) {
        // Writes static DeviceEnv state rather than a field here, and returns this for chaining.
        DeviceEnv.setDeviceInfo(deviceInfo);
        return this;
    }

    /**
     * @param config sdk配置信息
     */
    public void setConfig(SdkConfig config) {
        // Replaces the whole object; tags, filters and other values set on the previous SdkConfig
        // are not carried over, while setters that wrote static state elsewhere keep their effect.
        mConfig = config;
    }

    /**
     * @return sdk配置信息
     */
    public HiidoSDK.SdkConfig getConfig() {
        return mConfig;
    }

    /**
     * @param tag sdk渠道号
     */
    public void setChannel(String tag) {
        mDelegate.setChannel(tag);
    }

    /**
     * 设置额外信息
     *
     * @param params 参数信息
     */
    public void setExtraInfo(Map<String, String> params) {
        // Like addTags, goes straight to ConfigManager with mContext, which is null before
        // initialize.
        ConfigManager.setExtraInfo(mContext, params);
    }

    /**
     * 设置公共信息
     */
    public void setCommonInfo(Callback2 callback) {
        mDelegate.setCommonInfo(callback);
    }

    /**
     * @return 设置的公共信息
     */
    public CommonInfo getCommonInfo() {
        // Builds a new CommonInfo on each call from three SdkConfig fields (log flag, app key, max
        // event count); later config changes do not update an object already returned.
        CommonInfo info = new CommonInfo();
        info.setLogEnabled(getConfig().mLogEnabled);
        info.setAppKey(getConfig().mAppKey);
        info.setMaxEventCount(getConfig().mMaxEventCount);
        return info;
    }

    /**
     * 获取app信息
     */
    public AppInfo getAppInfo() {
        return mDelegate.getAppInfo();
    }

    /**
     * 获取session id
     */
    public String getSessionId() {
        return mDelegate.getSessionId();
    }

    /**
     * 当前App运行状态
     */
    public void setAppState(AppState appState) {
        // Stored locally before forwarding, so getAppState returns the value even if it was set
        // before initialize, while the delegate was still the default one.
        mAppState = appState;
        mDelegate.setAppState(appState);
    }

    public ConfigStore getConfigInfo() {
        return mDelegate.getConfigInfo();
    }

    /**
     * 获取当前App的运行状态
     */
    public AppState getAppState() {
        // UNKNOWN until setAppState is first called.
        return mAppState;
    }

    public void flush() {
        // Gated on the singleton's enabled flag; while it is false, flush does nothing.
        if (HiidoSDK.getInstance().isEnabled()) {
            mDelegate.flush();
        }
    }

    /**
     * 获取当前应用Context
     */
    public Context getContext() {
        // Asks the delegate instead of returning mContext, the field that initialize sets.
        return mDelegate.getContext();
    }

    /**
     * @param context 应用context
     * @return boolean 是否有待处理的数据
     */
    public boolean hasPendingData(Context context) {
        return mDelegate.hasPendingData(ContextUtil.getAppContext(context));
    }

    public void setReportHandler(Callback2 callback2) {
        mDelegate.setReportHandler(callback2);
    }

    public void setCustomProperty(String key, String value) {
        mDelegate.setCustomProperty(key, value);
    }

    /**
     * Activity页面打点
     */
    public void reportActivityPage(Activity activity, PageActionReportOption option) {
        mDelegate.reportActivityPage(activity, option);
    }

    /**
     * 自定义统计打点
     */
    public void reportPageAction(String pageName, PageActionReportOption option) {
        mDelegate.reportPageAction(pageName, option);
    }

    /**
     * @param duration 时长（毫秒）
     * @param activity 当前页面
     */
    public void reportPageDuration(long duration, Activity activity) {
        mDelegate.reportPageDuration(duration, activity);
    }

    /**
     * @param duration 时长（毫秒）
     * @param category 当前页面
     */
    public void reportEventDuration(long duration, String category) {
        mDelegate.reportEventDuration(duration, category);
    }

    public void onPageEnd(String fragmentName) {
        mDelegate.onPageEnd(fragmentName);
    }

    /**
     * 上报事件
     *
     * @param category      事件类型
     * @param event         事件子类型
     * @param value         事件的值
     * @param eventAccount  事件归属账号ID
     * @param customKey     自定义属性key
     * @param customContent 自定义属性content
     */
    public void reportEventWithParams(long category, String event, String value, String eventAccount,
                                      String customKey, String customContent) {
        mDelegate.reportEventWithParams(category, event, value, eventAccount, customKey, customContent);
    }

    /**
     * 上报事件
     *
     * @param category     事件类型
     * @param event        事件子类型
     * @param value        事件的值
     * @param eventAccount 事件归属账号
     */
    public void reportEventWithValues(long category, String event, String value, String eventAccount) {
        mDelegate.reportEventWithValues(category, event, value, eventAccount);
    }

    /**
     * 设置用户标识
     *
     * @param uid 用户标识
     */
    public void setUid(String uid) {
        mDelegate.setUid(uid);
    }

    /**
     * Mutable settings with chainable setters, though loadEventRules, setChannel, setMaxRetry and
     * the three filter methods return void. Numeric setters store their argument as given, except
     * setMinWorkers and setMaxQueueSize, which clamp.
     */
    public static class SdkConfig {
        // 自定义批量上报的条数，默认10条
        public int mBatchSize = 10;

        // 自定义强制上报的定时间隔，默认10分钟
        @Deprecated
        public int mUploadInterval = 10 * 60 * 1000;

        // 自定义定时发送检测间隔，默认30秒
        @Deprecated
        public long mFlushInterval = 30 * 1000;

        // 渠道名称
        public String mChannel;

        // 设置是否可以进行统计上报
        public boolean mReportEnabled = true;

        // 设置是否测试模式
        public boolean mTestMode = false;

        // 设置是否检查网络
        @Deprecated
        public boolean mNetworkCheck = true;

        /**
         * Touched here only by the deprecated setLegacyFlag and isLegacyFlag.
         */
        @Deprecated
        public boolean mLegacyFlag = true;

        @Deprecated
        public boolean mSecureMode = false;

        // 设置是否日志模式，默认为关闭
        @Deprecated
        public boolean mLogEnabled = false;

        // 设置是否多进程模式
        public boolean mMultiProcess = false;

        // 设置事件存储个数
        @Deprecated
        public int mMaxEventCount = 100;

        @Deprecated
        public boolean mLegacyUpload = true;

        // 自定义session超时间隔，默认30分钟
        public int mSessionTimeout = 30 * 60;

        // 自定义超时判断间隔，默认1分钟
        public int mCheckInterval = 1 * 60;

        /**
         * Has no setter; initialize reads it to set sNotMainProcess, and getCommonInfo copies it.
         */
        @Deprecated
        public volatile String mAppKey;

        // 最大缓存量
        public static final int MAX_CACHE_SIZE = 100;

        // 默认批量上报条数
        public static final int DEFAULT_BATCH_COUNT = 10;

        /**
         * Millisecond values 600000, 60000, 1800000 and 30000; the defaults of mUploadInterval and
         * mFlushInterval use the same products.
         */
        public static final int TEN_MINUTES = 10 * 60 * 1000; // 10 minutes

        public static final int ONE_MINUTE = 60 * 1000; // 1 minute

        public static final int THIRTY_MINUTES = 30 * 60 * 1000; // 30 minutes

        public static final int THIRTY_SECONDS = 30 * 1000; // 30 seconds
        // 支持漫游，默认不支持
        public boolean mRoaming = false;

        /**
         * Sets mLogEnabled and mMultiProcess to the same value, so turning logging on also turns
         * multi-process mode on; setLegacyLogEnabled changes only mLogEnabled.
         */
        public SdkConfig setLogEnabled(boolean isLog) {
            mLogEnabled = isLog;
            mMultiProcess = isLog;
            return this;
        }

        /**
         * 该方法用于采集规则的加载
         */
        public void loadEventRules(String rules) {
            // addFilters runs on each call and nothing is cleared here, so earlier filters stay
            // unless clearEventFilters or removeEventFilter removes them.
            List<EventFilter> eventFilters = EventRuleParser.parse(rules);
            mEventCollector.addFilters(eventFilters);
        }

        public SdkConfig setBatchSize(int size) {
            this.mBatchSize = size;
            return this;
        }

        public SdkConfig setFlushInterval(long interval) {
            this.mFlushInterval = interval;
            return this;
        }

        public void setChannel(String channel) {
            this.mChannel = channel;
        }

        /**
         * Null until setTags receives a non-null array; getTags returns this live set, or null.
         */
        public Set<String> mTags;

        public SdkConfig setTags(String... tags) {
            // A null array leaves existing tags as they are; a non-null one, even an empty one,
            // replaces them.
            if (tags == null) {
                return this;
            }

            if (mTags == null) {
                mTags = new HashSet<String>(tags.length);
            } else {
                // Cleared and reused rather than replaced, so a set obtained earlier from getTags
                // shows the new contents.
                mTags.clear();
            }

            // Duplicates collapse: setTags("a", "b", "a") leaves {a, b}.
            mTags.addAll(Arrays.asList(tags));
            return this;
        }

        public int getBatchSize() {
            return mBatchSize;
        }

        public long getFlushInterval() {
            return mFlushInterval;
        }

        public String getChannel() {
            return mChannel;
        }

        @Deprecated
        public SdkConfig setLegacyLogEnabled(boolean mode) {
            mLogEnabled = mode;
            return this;
        }

        /**
         * Defaults are 30 * 60 = 1800 and 1 * 60 = 60, a thousandth of THIRTY_MINUTES and
         * ONE_MINUTE, so they do not share the constants' scale; both setters store any value as
         * given.
         */
        public SdkConfig setSessionTimeout(int sessionTimeout) {
            this.mSessionTimeout = sessionTimeout;
            return this;
        }

        public SdkConfig setCheckInterval(int checkInterval) {
            this.mCheckInterval = checkInterval;
            return this;
        }

        public int getSessionTimeout() {
            return mSessionTimeout;
        }

        public int getCheckInterval() {
            return mCheckInterval;
        }

        /**
         * Default 30; setMaxRetry stores any value, including zero or a negative one.
         */
        public int mMaxRetry = 30;

        public void setMaxRetry(int maxRetry) {
            this.mMaxRetry = maxRetry;
        }
        public Set<String> getTags() {
            return mTags;
        }

        /**
         * Defaults: automatic reporting on, page actions and preload off; each has a setter and a
         * getter below.
         */
        public boolean mAutoReport = true;

        public boolean mPageActionEnabled = false;

        public boolean mPreloadEnabled = false;

        public SdkConfig setRoaming(boolean roaming) {
            this.mRoaming = roaming;
            return this;
        }

        public boolean isRoaming() {
            return mRoaming;
        }

        /**
         * Also true whenever setLogEnabled(true) was the last call to write it.
         */
        public boolean isMultiProcess() {
            return mMultiProcess;
        }

        public int getMaxRetry() {
            return mMaxRetry;
        }

        public boolean isTestMode() {
            return mTestMode;
        }

        @Deprecated
        public boolean isLogEnabled() {
            return mLogEnabled;
        }

        public SdkConfig setTestMode(boolean testMode) {
            mTestMode = testMode;
            return this;
        }

        public SdkConfig setMinWorkers(int min) {
            // Writes the static WorkerConfig.minWorkers shared by every SdkConfig, clamped up to
            // at least 5: 3 becomes 5, 8 stays 8.
            WorkerConfig.minWorkers = (min <= 5 ? 5 : min);
            return this;
        }

        public SdkConfig setMaxQueueSize(int max) {
            // Same clamp with a floor of 10000: 500 becomes 10000, 20000 stays 20000.
            WorkerConfig.maxQueueSize = (max <= 10000 ? 10000 : max);
            return this;
        }

        public SdkConfig setPageActionEnabled(boolean enabled) {
            mPageActionEnabled = enabled;
            return this;
        }

        public SdkConfig setReportEnabled(boolean enabled) {
            mReportEnabled = enabled;
            return this;
        }

        @Deprecated
        public SdkConfig setLegacyFlag(boolean legacy) {
            this.mLegacyFlag = legacy;
            return this;
        }

        public SdkConfig setAutoReport(boolean autoReport) {
            this.mAutoReport = autoReport;
            return this;
        }

        public boolean mEncrypt = false;

        public boolean isEncrypt() {
            return mEncrypt;
        }

        public SdkConfig setEncrypt(boolean encrypt) {
            this.mEncrypt = encrypt;
            return this;
        }

        public boolean isPageActionEnabled() {
            return mPageActionEnabled;
        }

        public boolean isReportEnabled() {
            return mReportEnabled;
        }

        @Deprecated
        public boolean isLegacyFlag() {
            return mLegacyFlag;
        }

        public boolean isAutoReport() {
            return mAutoReport;
        }

        /**
         * Sampling defaults are 0.5, 0.6 and 15; setSamplingRates stores all three as given, with
         * no ordering or range check.
         */
        public float mSamplingRateMin = 0.5f;
        public float mSamplingRateMax = 0.6f;
        public float mSamplingThreshold = 15f;

        public SdkConfig setSamplingRates(float min, float max, float threshold) {
            mSamplingRateMin = min;
            mSamplingRateMax = max;
            mSamplingThreshold = threshold;
            return this;
        }

        /**
         * Goes to the FloatingService instance, so the setting is static and isFloatingDebug reads
         * it back from there, not from this object.
         */
        public SdkConfig setFloatingDebug(boolean debug) {
            FloatingService.INSTANCT.setDebug(debug);
            return this;
        }
        public SdkConfig setDeviceProvider(DeviceProvider provider) {
            // Registers the provider through DeviceProviderRegistry; nothing is stored on this
            // config.
            DeviceProviderRegistry.setProvider(provider);
            return this;
        }
        public boolean isFloatingDebug() {
            return FloatingService.INSTANCT.isDebug();
        }

        public HiidoSDK.SdkConfig setHostApp(InsideMode.HostApp app) {
            // Also static, held by InsideMode rather than by this object.
            InsideMode.setHostApp(app);
            return this;
        }

        public boolean mAsyncEnabled = true;

        public HiidoSDK.SdkConfig setAsyncEnabled(boolean enabled) {
            mAsyncEnabled = enabled;
            return this;
        }


        public HiidoSDK.SdkConfig setPreloadEnabled(boolean enabled) {
            mPreloadEnabled = enabled;
            return this;
        }

        /**
         * Acts on the HiidoSDK singleton immediately through setEnabled(false), which only clears
         * its local flag; no field of this config changes.
         */
        public HiidoSDK.SdkConfig disable() {
            getInstance().setEnabled(false);
            return this;
        }

        /**
         * Final and created with the config, so it exists before loadEventRules or any filter
         * method runs; after setConfig, the old collector and its filters stay with the old
         * object.
         */
        public final EventCollector mEventCollector = new EventCollector();

        public void addEventFilter(EventFilter filter) {
            mEventCollector.addFilter(filter);
        }

        public void removeEventFilter(EventFilter filter) {
            mEventCollector.removeFilter(filter);
        }

        public void clearEventFilters() {
            mEventCollector.clearFilters();
        }

        public boolean isAsyncEnabled() {
            return mAsyncEnabled;
        }

        public EventCollector getEventCollector() {
            return mEventCollector;
        }

        public boolean isPreloadEnabled() {
            return mPreloadEnabled;
        }

        public HiidoSDK.SdkConfig addOaidListener(OaidController.OaidListener listener) {
            // Below Android 9 (API 28) the listener is dropped without being registered with
            // OaidController.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return this;
            }
            OaidController.INSTANCE.addListener(listener);
            return this;
        }

        /**
         * Sets the debug switch in both DebugFlags and LogSwitch; both are static, not per config.
         */
        public SdkConfig setDebugMode(boolean b) {
            DebugFlags.setDebug(b);
            LogSwitch.setDebug(b);
            return this;
        }
    }

    /**
     * 只需要调用一次此方法即可，重复调用将被忽略
     *
     * @param context     应用的Context
     * @param appInfo     app配置信息
     * @param configStore app配置存储
     */
    public synchronized void initialize(Context context, AppInfo appInfo, ConfigStore configStore) {
        // Synchronized, so concurrent first calls run this body once; later calls return here
        // without using the passed context, appInfo or configStore.
        if (mInitialized) {
            return;
        }
        // Read from the config present at this moment, so mAppKey must be set on that config
        // before initialize for it to count.
        sNotMainProcess = !TextUtil.isEmpty(HiidoSDK.getInstance().getConfig().mAppKey);
        mContext = ContextUtil.getAppContext(context);
        // ConfigManager is initialized before its NEW_PACKER_MODULE flag is read to choose the
        // delegate.
        ConfigManager.init(mContext);
        RuntimeInfo.init(mContext);
        // The flag set selects PackerStatisApi, otherwise ClassicStatisApi; since the body runs
        // once, the choice is made once.
        if (ConfigManager.isEnabled(ABNameDefine.NEW_PACKER_MODULE)) {
            mDelegate = new PackerStatisApi();
        } else {
            mDelegate = new ClassicStatisApi();
        }
        // Everything forwarded before this point went to the DefaultStatisApi created with the
        // field.
        mDelegate.init(mContext, appInfo, configStore);
        // Set last, so if the delegate's init throws, the next initialize call retries with a
        // newly created delegate.
        mInitialized = true;
    }

    /**
     * 只需要调用一次此方法即可，重复调用将被忽略
     *
     * @param context 应用的Context
     * @param appKey  appKey
     * @param channel 标识特定渠道
     * @param secret  密钥
     */
    public void initWithParams(Context context, String appKey, String channel, String secret, ConfigStore configStore) {
        // Builds a fresh AppInfo from the three strings even when initialize will ignore it
        // because it already ran.
        AppInfo appInfo = new AppInfo();
        appInfo.setChannel(channel);
        appInfo.setAppKey(appKey);
        appInfo.setSecret(secret);
        initialize(context, appInfo, configStore);
    }

    /**
     * Activity页面打点配置类型
     */
    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME,
        DO_NOT_REPORT_ON_FUTURE_RESUME
    }

}
