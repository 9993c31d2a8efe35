/*
 * Stores properties in a LinkedHashMap, so toString lists them in insertion order. Putting an
 * existing key replaces its value but keeps its position.
 */
package com.belviren.hiidostatis.defs.obj;

import java.util.LinkedHashMap;
import java.util.Map;

/** Key-value properties that go with a statistics event. */
public class Property {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
