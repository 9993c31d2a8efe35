// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served: keeps the platform keys it is given.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<String, String[]> CONFIGS = new HashMap<>();

    public static void setWeixin(String id, String key) {
        CONFIGS.put("weixin", new String[]{id, key});
    }

    public static void setSinaWeibo(String id, String key, String redirectUrl) {
        CONFIGS.put("sina", new String[]{id, key, redirectUrl});
    }

    public static void setQQZone(String id, String key) {
        CONFIGS.put("qzone", new String[]{id, key});
    }
}
