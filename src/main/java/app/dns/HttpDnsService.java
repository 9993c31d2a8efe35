/*
 * Acts as the single entry point of an HTTP-based DNS client and keeps one process-wide instance.
 * initializeWithRegion writes the account, device and region into the shared static SdkConfig,
 * then starts the async task manager, the local cache load, the cache service and shared
 * preferences. getInstance returns null until that happens and again after shutdown, which stops
 * the executor and monitors so the service can be initialized again. Each resolve call checks the
 * feature switch, starts the periodic monitors once, validates and normalizes the host, asks the
 * optional filter, delegates to DnsResolver and reports the elapsed time to APM statistics.
 */
package app.dns;

import android.content.Context;
import android.os.SystemClock;

import com.yy.gslbsdk.GslbEvent;
import com.yy.gslbsdk.cache.DataCacheMgr;
import com.yy.gslbsdk.thread.AsynTaskMgr;

import apm.reporter.sdk.api.core.ApmReporter2;
import app.sdk.dns.cache.CacheLoader;
import app.sdk.dns.cache.CacheService;
import app.sdk.dns.control.FeatureSwitch;
import app.sdk.dns.event.EventManager;
import app.sdk.dns.executor.TaskExecutor;
import app.sdk.dns.net.NetStatusInfo;
import app.sdk.dns.resolve.DnsResolver;
import app.sdk.dns.resolve.HostCache;
import app.sdk.dns.util.ApmStats;
import app.sdk.dns.util.HostUtil;
import app.sdk.dns.util.LogTools;
import app.sdk.dns.util.SdkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HttpDns服务，外部接入点
 */
public class HttpDnsService {

    public static final String TAG = "HttpDnsService";
    /**
     * Set only by initializeWithRegion and cleared only by shutdown; both, like getInstance, are
     * synchronized on the class, so callers see either null or a fully assigned reference.
     */
    public static HttpDnsService instance;
    public static boolean enabled;
    // 过滤器
    public HostFilter filter = null;
    public ApmReporter2 callback;
    // 标记定时监控是否已启动，保证只启动一次
    public AtomicBoolean monitorsStarted = new AtomicBoolean(false);

    /**
     * 切换前后台模式
     *
     * @param enterBack true表示切换到后台，false表示进入前台
     */
    public static void applyBackgroundMode(boolean enterBack) {
        // Only notifies the cache loader and does not touch the monitors, unlike the instance
        // method setBackgroundModel.
        CacheLoader.onBackgroundChanged(enterBack);
    }

    /**
     * 关闭并释放资源。关闭后，可以再次被初始化。
     */
    public synchronized static void shutdown() {

        // The executor is stopped first, then the monitors and the async queue; clearing instance
        // last lets a later initialize build a new service, which overwrites the SdkConfig values
        // left from the previous run.
        TaskExecutor.getInstance().stop(200);

        AsynTaskMgr.INSTANCE.stopMonitors();
        AsynTaskMgr.INSTANCE.stop();

        instance = null;
    }

    /**
     * 获取HttpDNS实例
     * 如果尚未初始化返回null
     *
     * @return 全局共享的单实例
     */
    public synchronized static HttpDnsService getInstance() {
        // Returns null before initialization or after shutdown, so callers must check before use.
        return instance;
    }

    /**
     * 初始化调用的接口，区域默认为"CN"
     *
     * @param context 上下文
     * @param sid     服务帐号id
     * @return 全局共享的单实例
     */
    public synchronized static HttpDnsService initialize(Context context, String sid,
            TaskExecutor.Callback callBack, String deviceId) {
        // Because initializeWithRegion returns an existing instance untouched, the "CN" region
        // takes effect only on the very first initialization.
        return initializeWithRegion(context, sid, callBack, deviceId, "CN");
    }

    /**
     * 按指定区域初始化，已初始化时直接返回已有实例
     *
     * @param context 上下文，不能为null
     * @param region  区域，会转为大写
     * @return 全局共享的单实例
     */
    public synchronized static HttpDnsService initializeWithRegion(Context context,
            String sid,
            TaskExecutor.Callback callBack,
            String deviceId,
            String region) {
        // Only the first call configures anything; later calls ignore every argument, including a
        // different region, callback or device id, until shutdown clears the instance. A null
        // context is rejected only on this first path.
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Context is null");
            }
            // Null sid and deviceId become empty strings and the region is uppercased, so "cn" is
            // stored as "CN"; each DnsResult created afterwards copies this region into its own
            // field when it is constructed.
            SdkConfig.appContext = context.getApplicationContext();
            SdkConfig.accountId = sid != null ? sid : "";
            SdkConfig.deviceId = deviceId != null ? deviceId : "";
            SdkConfig.region = region != null ? region.toUpperCase() : "";

            // The instance is assigned before the startup calls below, so an exception from any of
            // them leaves instance set and later calls return it without repeating the startup.
            instance = new HttpDnsService();

            //设置回调
            TaskExecutor.getInstance().setCallback(callBack);

            // 启动异步执行队列
            AsynTaskMgr.INSTANCE.start();
            //加载本地数据
            CacheLoader.getInstance().load(SdkConfig.appContext, SdkConfig.region);
            // 启动缓存服务
            CacheService.getInstance().start();
            // 初始化SharedPreference
            DataCacheMgr.INSTANCE.initSharedPreference();

        }

        return instance;
    }

    /**
     * Monitors start lazily on the first resolve rather than at initialization; the check and set
     * happen under one lock, so concurrent first calls start them once. The flag belongs to the
     * instance, so a service created after shutdown starts them again.
     */
    private void ensureMonitorsStarted() {
        long start = System.nanoTime();
        synchronized (monitorsStarted) {
            if (monitorsStarted.get()) {
                return;
            }
            AsynTaskMgr.INSTANCE.startMonitors();
            monitorsStarted.set(true);
        }
        long cost = (System.nanoTime() - start) / 1000;
    }

    /*
    ** 上报APM指标
     */
    private void reportApm(long startTime, boolean isAsync, DnsResult dnsResult) {
        // Elapsed time is measured with uptimeMillis, e.g. start 1000 and now 1035 reports 35 with
        // error code "0". Any Throwable is only logged, so reporting never breaks a resolve.
        try {
            if (isAsync) {
                ApmStats.reportAsync(SystemClock.uptimeMillis()
                        - startTime, String.valueOf(dnsResult.errorCode));
            } else {
                ApmStats.reportSync(SystemClock.uptimeMillis()
                        - startTime, String.valueOf(dnsResult.errorCode));
            }
        } catch (Throwable e) {
            LogTools.error("HttpDnsService" + "reportApm_erro=" + e.getMessage());
        }
    }

    /**
     * 设置应用层面的域名缓存策略
     *
     * @param cacheMode 缓存模式
     */
    public void setCacheMode(int cacheMode) {
        CacheService.getInstance().setCacheMode(cacheMode);
    }

    /**
     * 设置应用层面的域名缓存策略（已弃用）
     *
     * @param enable true对应缓存模式1，false对应缓存模式0
     */
    @Deprecated
    public void setCacheEnabled(boolean enable) {
        if (enable) {
            setCacheMode(1);
        } else {
            setCacheMode(0);
        }
    }

    public void addHosts(List<String> hosts) {
        if (hosts == null) {
            return;
        }
        // A null list is ignored; otherwise hosts are appended to the shared static SdkConfig
        // list.
        SdkConfig.customHosts.addAll(hosts);
    }

    /**
     * 设置sdk的log开关
     */
    public void setLogEnabled(boolean enable) {
        SdkConfig.logEnabled = enable;
    }

    /**
     * @param ttlSeconds 控制缓存，自定义设置TTL，单位s
     */
    public void setDnsTtl(int ttlSeconds) {
        // Values under 180 are dropped, e.g. 60 leaves the previous ttl in place while 180 is
        // accepted.
        if (ttlSeconds < 180) {
            // 小于180秒不生效
            return;
        }
        SdkConfig.ttl = ttlSeconds;
    }

    /**
     * 设置预解析开关
     */
    public void setPreloadEnabled(boolean preloadEnabled) {
        SdkConfig.preloadEnabled = preloadEnabled;
    }

    /**
     * 预解析域名-用于提高首次解析的效率
     */
    public void preResolveHosts(ArrayList<String> preResolveHosts) {
        //缓存预解析域名列表
        DataCacheMgr.INSTANCE.setListPreResolveHost(preResolveHosts);
        //执行预解析
        DnsResolver.getInstance()
                .preResolve(preResolveHosts, true);
    }

    /**
     * 延时预解析域名-实时性要求不高或网络还未准备好时可使用这个接口
     */
    public void preResolveHostsDelayed(final ArrayList<String> hosts, long delayMills) {
        // A non-empty list is resolved twice: once immediately through preResolveHosts and again
        // after the delay in batches.
        if (hosts == null || hosts.isEmpty()) {
            return;
        }

        preResolveHosts(hosts);


        AsynTaskMgr.INSTANCE.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Network status is read when the delayed task runs, not when it is posted.
                // Batches hold at most 15 hosts, e.g. 32 hosts give ranges 0–15, 15–30 and 30–32.
                // subList is a view of the caller's list, so changes made to it before the delay
                // affect what gets resolved.
                NetStatusInfo cacheNetStatusInfo = DataCacheMgr.INSTANCE.getCachedNetStatusInfo();
                // 每批最多15个域名
                for (int i = 0; i < hosts.size(); i += 15) {
                    final int end = Math.min(i + 15, hosts.size());
                    List<String> subList = hosts.subList(i, end);
                    DnsResolver.getInstance()
                            .resolveHosts(cacheNetStatusInfo,
                                    subList.toArray(new String[subList.size()]),
                                    "-1");
                }
            }
        }, delayMills);
    }

    /**
     * 从外部缓存host的ip地址
     */
    public void cacheHostIp(String host, String ip, long ttlSeconds) {
        // Hosts rejected by canCacheHost are dropped without any signal to the caller.
        if (HostCache.getInstance().canCacheHost(host)) {
            HostCache.getInstance().putHostIp(host, ip, ttlSeconds);
        }
    }

    /**
     * 已废弃，只输出日志
     */
    @Deprecated
    public void legacyOp(String op, int value) {
        LogTools.debug("This interface is Deprecated.");
    }

    /**
     * 获得已设置的回调接口实例
     *
     * @return 回调接口实例
     */
    public ApmReporter2 getCallback() {
        return callback;
    }

    /**
     * 获得已设置的过滤器实例
     *
     * @return 过滤器实例
     */
    public HostFilter getFilter() {
        return filter;
    }

    /**
     * 根据网络状态以及当前账号获取对应的唯一标识，作为区分不同场景域名的解析结果
     * 供上层自定义缓存使用
     */
    public String getIdentity() {
        // Depends on the application context stored at initialization, so it should be called only
        // after initialize.
        return DataCacheMgr.INSTANCE.getIdentity(SdkConfig.appContext);
    }

    /**
     * 以同步方式解析域名信息
     */
    public DnsResult resolveHost(String host) {
        // Synchronous path that bypasses the cache and records the resolved ip.
        return resolveHostCache(host, false);
    }

    /**
     * 已废弃，netType不生效
     */
    @Deprecated
    public DnsResult resolveHostDeprecated(String host, int netType) {
        return resolveHost(host);
    }

    /**
     * 以同步方式解析域名信息,可选是否使用缓存
     *
     * @param useCache true 解析优先使用缓存, false 解析不使用缓存
     */
    public DnsResult resolveHostCache(String host, boolean useCache) {
        return resolveHostInternal(host, useCache, true);
    }

    /**
     * 以同步方式解析域名信息
     */
    public DnsResult resolveHostInternal(String originHost, boolean useCache,
            boolean recordIp) {
        // When the switch is off or the host is invalid, a fresh DnsResult is returned with
        // errorCode 0 and empty ip lists, and nothing is reported to APM.
        if (!FeatureSwitch.getInstance().isEnabled()) {
            return new DnsResult();
        }

        // Runs before host validation, so even a call with an invalid host starts the monitors.
        ensureMonitorsStarted();

        if (!HostUtil.isValidHost(originHost)) {
            return new DnsResult();
        }
        String host = HostUtil.formatHost(originHost);

        // pass is false when no filter is set; the filter receives the formatted host, not the
        // caller's original string.
        boolean pass = filter != null && filter.accept(host);
        long start = SystemClock.uptimeMillis();
        // The third argument false marks a synchronous resolve and the fifth carries useCache.
        DnsResult result = DnsResolver.getInstance().resolve(host, pass, false, false,
                useCache, recordIp);
        reportApm(start, false, result);
        return result;
    }

    /**
     * 以异步方式解析域名信息
     */
    public DnsResult resolveHostAsync(String host) {
        // Defaults the second flag to false and recording to true.
        return resolveHostAsyncCache(host, false);
    }

    /**
     * 以异步方式解析域名信息
     */
    public DnsResult resolveHostAsyncCache(String host, boolean useCache) {
        return resolveHostAsyncInternal(host, useCache, true);
    }

    /**
     * 以异步方式解析域名信息
     */
    public DnsResult resolveHostAsyncInternal(String originHost,
            boolean refreshing, boolean recordIp) {
        if (!FeatureSwitch.getInstance().isEnabled()) {
            return new DnsResult();
        }

        ensureMonitorsStarted();

        if (!HostUtil.isValidHost(originHost)) {
            return new DnsResult();
        }
        String host = HostUtil.formatHost(originHost);

        boolean pass = filter != null && filter.accept(host);
        long start = SystemClock.uptimeMillis();
        // The caller's second flag, named useCache in resolveHostAsyncCache, arrives here as the
        // fourth argument, while the fifth, the cache flag of the sync path, is always false.
        DnsResult result = DnsResolver.getInstance().resolve(host, pass, true, refreshing,
                false, recordIp);
        reportApm(start, true, result);
        return result;
    }

    /**
     * 已废弃，始终返回-1
     */
    @Deprecated
    public int getLegacyStatus() {
        LogTools.debug("This interface is Deprecated.");
        return -1;
    }

    /**
     * 设置回调类
     *
     * @param callback：回调接口实例
     */
    public void setCallback(ApmReporter2 callback) {
        this.callback = callback;
    }

    /**
     * 设置域名过滤器，解析域名时会调用此过滤器，其结果会传给解析流程
     *
     * @param filter 注册的过滤器
     */
    public void setFilter(HostFilter filter) {
        this.filter = filter;
    }

    /**
     * 设置后台模式。状态变化时，开启后台会停止定时器，关闭后台会启动定时器
     *
     * @param enable true代表开启后台，false不开启后台
     */
    public void setBackgroundModel(boolean enable) {
        LogTools.info("setBackgroundModel: " + enable);
        // Monitors are toggled only when the mode actually changes, so repeated calls with the
        // same value neither stop nor restart them; the new mode is stored either way.
        if (SdkConfig.backgroundModel != enable) {
            if (enable) {
                AsynTaskMgr.INSTANCE.stopMonitors();
            } else {
                AsynTaskMgr.INSTANCE.startMonitors();
            }
        }
        SdkConfig.backgroundModel = enable;
    }

    /**
     * 设置最长超时时间，只会取较大值
     *
     * @param iSec  timeout time unit second
     */
    public void setMaxTimeout(int iSec) {
        // The timeout can only grow, e.g. a current 10 stays 10 for iSec 5 and becomes 20 for iSec
        // 20.
        SdkConfig.maxTimeout = Math.max(SdkConfig.maxTimeout, iSec);
    }

    /**
     * 设置host对应的ip
     */
    public void setHostIp(String host, int type, int ttl, String iPs) {
        HostCache.getInstance().setHostIp(host, type, ttl, iPs);
    }

    /**
     * 设置gslb事件回调接口
     *
     * @param listener 事件回调
     */
    public void setGslbListener(GslbEvent.a_2 listener) {
        GslbEvent.INSTANCE.setListener(listener);
    }

    /**
     * 注册事件监听
     *
     * @param cl 事件接口
     */
    public void registerListener(EventManager.Listener cl) {
        EventManager.getInstance().registerListener(cl);
    }

    /**
     * @return version
     */
    public String getVersion() {
        // Returns a fixed string that is independent of BuildConfig's version fields.
        return "1.3.16-duowan";
    }

    /**
     * 过滤器接口，需要调用 setFilter 方法注册该过滤器，才能生效。
     */
    public interface HostFilter {
        /**
         * 对域名进行过滤判断。
         *
         * @param host 域名信息。
         * @return 过滤结果，会传给解析流程
         */
        boolean accept(String host);
    }
}
