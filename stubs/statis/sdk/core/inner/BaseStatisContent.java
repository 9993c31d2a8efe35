package statis.sdk.core.inner;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

// Stand-in for the statistics SDK internals (outside code, not served): the key-value fields of one report.
public class BaseStatisContent {
    public static final Comparator<String> KEY_COMPARATOR = String::compareTo;
    public Map<String, String> contentMap = new TreeMap<>(KEY_COMPARATOR);

    public void put(String key, String value) {
        if (key != null && value != null) contentMap.put(key, value);
    }

    public void putString(String key, String value) { put(key, value); }
    public void putInt(String key, int value) { put(key, String.valueOf(value)); }
    public void putLong(String key, long value) { put(key, String.valueOf(value)); }
    public void putDouble(String key, double value) { put(key, String.valueOf(value)); }
    public String get(String key) { return contentMap.get(key); }
    public Map<String, String> getContent() { return contentMap; }

    public BaseStatisContent copy() {
        BaseStatisContent c = new BaseStatisContent();
        c.contentMap.putAll(contentMap);
        return c;
    }

    public void merge(BaseStatisContent other, boolean nonExisted) {
        if (other == null) return;
        for (Map.Entry<String, String> e : other.contentMap.entrySet()) {
            if (!nonExisted || !contentMap.containsKey(e.getKey())) contentMap.put(e.getKey(), e.getValue());
        }
    }
}
