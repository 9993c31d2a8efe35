/*
 * Reads a string or a long from a JSONObject that may be null.
 */
package com.yy.pushsvc.util;

import org.json.JSONObject;

public class JsonUtil {

    public static String getStringFromJsonObject(JSONObject json, String key) {
        // Gives null when the key is absent, unlike optString's empty string.
        return json != null && json.has(key) ? json.optString(key) : null;
    }

    public static long getLongFromJsonObject(JSONObject json, String key) {
        // A missing key, a null object or a non-numeric value all give 0.
        return json != null ? json.optLong(key, 0) : 0;
    }
}
