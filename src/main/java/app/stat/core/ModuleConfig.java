/*
 * Holds the settings of one statistics module instance for one app ID. The constructor fixes the
 * application context and debug mode and asks ModuleStorage for the per-app usage file name;
 * everything else starts at the field defaults and is changed through plain setters or direct
 * field writes, since every field but debugMode is public. Listener and callback registration is
 * handed on to the ReportListenerRegistry this object owns. Nothing is synchronized, so values
 * written on one thread may not be seen at once on another. ModuleRegistry creates and caches
 * these objects.
 */
package app.stat.core;

import android.app.Application;
import android.content.Context;

import app.stat.sdk.base.UploadStrategy;
import app.stat.sdk.report.listener.ReportCallback;
import app.stat.sdk.report.listener.ReportListener;
import app.stat.sdk.report.listener.ReportListenerRegistry;
import app.stat.sdk.util.ModuleStorage;

import java.util.Set;

/**
 * 统计模块配置类
 * 用于统计模块的配置管理
 */
public class ModuleConfig {
    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "1.0.7-marki";
    /**
     * 缓存版本号
     */
    public static final int CACHE_VERSION = 5;
    /**
     * 上下文
     */
    public Application application;
    /**
     * 模块使用记录的文件名
     */
    public String usedFileName = "hdcommon_module_used_file";
    /**
     * 应用ID
     */
    public String appId;
    /**
     * 应用Key
     */
    public String appKey;
    /**
     * 应用版本
     */
    public String appVersion;
    /**
     * 渠道
     */
    public String channel;
    /**
     * Region, device and session identifiers start as null and stay null until their setters are
     * called.
     */
    public String region;
    public String deviceId;
    public String sessionId;
    /**
     * The sampling rate, sensor threshold and scale factor are stored exactly as given: their
     * setters do no range or sign checks.
     */
    public float sampleRate = 0.5F;
    public float sensorThreshold = 15.0F;
    public float scaleFactor = 0.6F;
    /**
     * The upload strategy and filter set start as null, so readers must allow for a null return
     * from their getters.
     */
    public UploadStrategy uploadStrategy;
    public Set<String> filterSet;
    /**
     * 是否采集
     */
    public boolean collectSwitch = true;
    /**
     * 上报开关
     */
    public boolean reportEnabled;
    /**
     * Fixed at construction and never changed: ModuleRegistry passes true only for the default
     * instance and false for every other one.
     */
    public final boolean debugMode;
    /**
     * 日志输出开关
     */
    public boolean debugLog = false;
    /**
     * 离线模式
     */
    public boolean offlineMode = false;
    /**
     * 最大缓存数量
     */
    public int maxCacheSize = 30;
    /**
     * 批量上报数量
     */
    public int batchSize = 20;
    /**
     * 后台上传
     */
    public boolean backgroundUpload = false;
    /**
     * 实时模式
     */
    public boolean realtimeMode = false;
    /**
     * 上报间隔
     */
    public int reportIntervalSeconds = 1800;
    /**
     * 重试间隔
     */
    public int retryIntervalSeconds = 60;
    /**
     * 自动上报
     */
    public boolean autoReport = true;
    /**
     * 详细输出
     */
    public boolean verboseOutput = false;

    /**
     * Each config owns its own registry, so listeners added to one app ID's config are not seen by
     * another's.
     */
    public ReportListenerRegistry listeners = new ReportListenerRegistry();

    /**
     * A null context fails here: instanceof is false for null, so getApplicationContext() is
     * called on null and throws NullPointerException.
     */
    public ModuleConfig(Context context, String appId, boolean debugMode) {
        // A context that is already the Application is used directly; any other context, such as
        // an Activity, is replaced by its application context, which is cast to Application.
        this.application = (Application) (context instanceof Application ? context : context.getApplicationContext());
        this.appId = appId;
        this.debugMode = debugMode;
        // Field initializers run before this body, so this value from ModuleStorage always
        // overwrites the default file name set in the field declaration.
        this.usedFileName = ModuleStorage.forAppId(appId).getUsedFileName();
    }

    public boolean getAutoReport() {
        return autoReport;
    }

    public boolean getVerboseOutput() {
        return verboseOutput;
    }

    public boolean getRealtimeMode() {
        return realtimeMode;
    }

    /**
     * Delegates to the shared registry; its handling of a listener that was never added depends on
     * ReportListenerRegistry.
     */
    public void removeListener(ReportListener listener) {
        listeners.removeListener(listener);
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void removeCallback(ReportCallback callback) {
        listeners.removeCallback(callback);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Changes only this field: the cached usage file name and this object's key in ModuleRegistry
     * still follow the app ID given at construction.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setReportIntervalSeconds(int reportIntervalSeconds) {
        this.reportIntervalSeconds = reportIntervalSeconds;
    }

    public void setRetryIntervalSeconds(int retryIntervalSeconds) {
        this.retryIntervalSeconds = retryIntervalSeconds;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Stores the caller's set itself, not a copy, so later changes to that set show through
     * getFilterSet().
     */
    public void setFilterSet(Set<String> filterSet) {
        this.filterSet = filterSet;
    }

    public void setMaxCacheSize(int maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public void setSensorThreshold(float sensorThreshold) {
        this.sensorThreshold = sensorThreshold;
    }

    public void setBackgroundUpload(boolean backgroundUpload) {
        this.backgroundUpload = backgroundUpload;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCollectSwitch(boolean collectSwitch) {
        this.collectSwitch = collectSwitch;
    }

    public void setAutoReport(boolean autoReport) {
        this.autoReport = autoReport;
    }

    public void setVerboseOutput(boolean verboseOutput) {
        this.verboseOutput = verboseOutput;
    }

    public void setRealtimeMode(boolean realtimeMode) {
        this.realtimeMode = realtimeMode;
    }

    public void addListener(ReportListener listener) {
        listeners.addListener(listener);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public float getScaleFactor() {
        return this.scaleFactor;
    }

    public void setUploadStrategy(UploadStrategy uploadStrategy) {
        this.uploadStrategy = uploadStrategy;
    }

    /**
     * Returns the live registry, so listeners registered on it directly act the same as ones added
     * through addListener.
     */
    public ReportListenerRegistry getListeners() {
        return listeners;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * The field is always an Application, but it is returned as a plain Context.
     */
    public Context getApplication() {
        return this.application;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public String getRegion() {
        return region;
    }

    public String getUsedFileName() {
        return usedFileName;
    }

    public int getReportIntervalSeconds() {
        return reportIntervalSeconds;
    }

    public int getRetryIntervalSeconds() {
        return retryIntervalSeconds;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    public Set<String> getFilterSet() {
        return filterSet;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    public float getSensorThreshold() {
        return sensorThreshold;
    }

    public String getSessionId() {
        return sessionId;
    }

    public UploadStrategy getUploadStrategy() {
        return uploadStrategy;
    }

    public String getChannel() {
        return channel;
    }

    public boolean getOfflineMode() {
        return offlineMode;
    }

    public boolean getReportEnabled() {
        return reportEnabled;
    }

    public boolean getBackgroundUpload() {
        return backgroundUpload;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public boolean getDebugLog() {
        return debugLog;
    }

    public boolean getCollectSwitch() {
        return collectSwitch;
    }
}
