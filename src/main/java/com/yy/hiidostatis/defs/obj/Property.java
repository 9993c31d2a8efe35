/*
 * Collects values in a LinkedHashMap so that getConnectedPropertys writes them back in the order
 * they were first put. Doubles are stored as their String.valueOf text.
 */
package com.yy.hiidostatis.defs.obj;

import java.util.LinkedHashMap;
import java.util.Map;

/** Key-value properties that go with a statistics event. */
public class Property {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, String.valueOf(value));
    }

    /** The properties as "key=value" pairs joined by "&", in the order they were put. */
    public String getConnectedPropertys() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            // Putting an existing key again replaces its value but keeps its first position. For
            // example, a=1 then b=2.5 gives "a=1&b=2.5", and no properties give an empty string. A
            // null value is written as "null".
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getConnectedPropertys();
    }
}
