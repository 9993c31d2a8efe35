package sdk.statis.core.config;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the statistics SDK internals (outside code, not served): switches, tags and extra fields; a switch is on when setExtraInfo sets it to "true".
public class ConfigCenter {
    public static final Set<String> tags = ConcurrentHashMap.newKeySet();
    public static final Map<String, String> extraInfo = new ConcurrentHashMap<>();

    public static void init(Context context) {
    }

    public static boolean isEnabled(String name) {
        return "true".equals(extraInfo.get(name));
    }

    public static void addTags(Context context, String... t) {
        if (t != null) for (String s : t) tags.add(s);
    }

    public static void setExtraInfo(Context context, Map<String, String> params) {
        if (params != null) extraInfo.putAll(params);
    }
}
