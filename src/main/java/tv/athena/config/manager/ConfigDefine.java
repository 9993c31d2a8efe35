/*
 * Shared constants for loading app configuration: numeric result codes, the two update-mode
 * strings and the key names for stored settings, plus two empty marker annotations for values from
 * those sets.
 */
package tv.athena.config.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ConfigDefine {

    String TAG = "AppConfig";

    int RESULT_OK = 0;
    int RESULT_FILTER_FAILED = 1; // 过滤失败
    int RESULT_INVALID = 2;  // 数据非法
    int RESULT_FAILED = 99;      // 加载失败

    /**
     * Source retention drops this annotation at compile time, so nothing checks it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Result {
    }

    String BSS_MODE_ALL = "all";  // 全量更新
    String BSS_MODE_NEWEST = "newest"; // 增量更新

    @Retention(RetentionPolicy.SOURCE)
    @interface BssMode {
    }

    interface Key {

        // 配置刷新时间间隔
        String REFRESH_INTERVAL_TIME = "refresh_interval_time";

        String UNSHARP_ENABLE = "unsharp_enable";
    }

}
