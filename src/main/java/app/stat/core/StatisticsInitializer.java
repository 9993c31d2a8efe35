/*
 * Registers the statistics API providers with the shared GlobalProvider, one time per process. The
 * method is static and synchronized, so concurrent calls run one after another, and the
 * isInitialized flag turns every call after the first successful one into a no-op. Each API
 * interface, plus one string task key, is bound to a new provider object.
 */
package app.stat.core;

import com.belviren.hiidostatis.provider.GlobalProvider;

import app.stat.sdk.api.ActLogApi;
import app.stat.sdk.api.AnalyzerApi;
import app.stat.sdk.api.CacheApi;
import app.stat.sdk.api.CrashApi;
import app.stat.sdk.api.DeviceInfoApi;
import app.stat.sdk.api.MetricsApi;
import app.stat.sdk.api.PageStatApi;
import app.stat.sdk.api.SessionApi;
import app.stat.sdk.api.StatisApi;
import app.stat.sdk.api.provider.ActLogApiProvider;
import app.stat.sdk.api.provider.AnalyzerApiProvider;
import app.stat.sdk.api.provider.CacheApiProvider;
import app.stat.sdk.api.provider.ConfigServiceProvider;
import app.stat.sdk.api.provider.CrashApiProvider;
import app.stat.sdk.api.provider.DeviceInfoApiProvider;
import app.stat.sdk.api.provider.MetricsApiProvider;
import app.stat.sdk.api.provider.PageStatApiProvider;
import app.stat.sdk.api.provider.SendModuleTaskProvider;
import app.stat.sdk.api.provider.SessionApiProvider;
import app.stat.sdk.api.provider.StatisApiProvider;
import app.stat.sdk.inner.config.ConfigService;

/**
 * 统计模块初始化器
 * 负责统计模块相关 Provider 的注册
 */
public class StatisticsInitializer {
    /**
     * 是否已初始化的标志
     */
    public static boolean isInitialized = false;

    /**
     * 统计业务初始化
     * 注册必要的 Provider 到 GlobalProvider
     */
    public static synchronized void initProviders() {
        // 如果已经初始化过，则直接返回
        if (isInitialized) {
            // Returning early keeps the first set of provider objects in place instead of
            // registering fresh ones on each call.
            return;
        }

        // 注册 Provider
        GlobalProvider globalProvider = GlobalProvider.instance;
        // Most providers are keyed by their API interface class, so lookups elsewhere must use the
        // same class object as the key.
        globalProvider.registerProvider(StatisApi.class, new StatisApiProvider());
        globalProvider.registerProvider(MetricsApi.class, new MetricsApiProvider());
        globalProvider.registerProvider(ConfigService.class, new ConfigServiceProvider());
        // This one entry is keyed by the TASK_KEY string from TaskConstants rather than a class,
        // so it must be looked up with that exact string.
        globalProvider.registerProvider(TaskConstants.TASK_KEY, new SendModuleTaskProvider());
        globalProvider.registerProvider(CrashApi.class, new CrashApiProvider());
        globalProvider.registerProvider(SessionApi.class, new SessionApiProvider());
        globalProvider.registerProvider(PageStatApi.class, new PageStatApiProvider());
        globalProvider.registerProvider(DeviceInfoApi.class, new DeviceInfoApiProvider());
        globalProvider.registerProvider(ActLogApi.class, new ActLogApiProvider());
        globalProvider.registerProvider(CacheApi.class, new CacheApiProvider());
        globalProvider.registerProvider(AnalyzerApi.class, new AnalyzerApiProvider());

        // Set only after every registration above has returned: if one of them throws, the flag
        // stays false and the next call repeats all registrations from the first.
        isInitialized = true;
    }
}
