package sdk.statis.core.inner;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

// Stand-in for the statistics SDK internals (outside code, not served): the key-value fields of one report.
public class BaseStatisContent {
    public static final Comparator<String> KEY_ORDER = String::compareTo;
    public Map<String, String> data = new TreeMap<>(KEY_ORDER);

    public void put(String key, String value) {
        if (key != null && value != null) data.put(key, value);
    }

    public void putString(String key, String value) { put(key, value); }
    public void putInt(String key, int value) { put(key, String.valueOf(value)); }
    public void putLong(String key, long value) { put(key, String.valueOf(value)); }
    public void putDouble(String key, double value) { put(key, String.valueOf(value)); }
    public String get(String key) { return data.get(key); }
    public Map<String, String> getContent() { return data; }

    public BaseStatisContent copy() {
        BaseStatisContent c = new BaseStatisContent();
        c.data.putAll(data);
        return c;
    }

    public void merge(BaseStatisContent other, boolean nonExisted) {
        if (other == null) return;
        for (Map.Entry<String, String> e : other.data.entrySet()) {
            if (!nonExisted || !data.containsKey(e.getKey())) data.put(e.getKey(), e.getValue());
        }
    }
}
