/*
 * Holds one log record whose fields Gson writes under the short JSON keys named in the
 * SerializedName annotations. Extra key/value details go into infoMap, which putInfo and
 * putAllInfo create on first use. InfoMapAdapter flattens that map into one string value when the
 * record is written. The constructor sets statusCode and dataType to zero, and every other field
 * keeps its Java default until a caller assigns it.
 */
package com.yy.mobile.perf.loggable.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommonLogData {
    @SerializedName("app")
    public String appName;
    @SerializedName("datatype")
    public int dataType;

    @SerializedName("devId")
    public String deviceId;
    @SerializedName("info")
    public InfoMap<String, String> infoMap;

    @SerializedName("model")
    public String model;
    @SerializedName("net")
    public String network;
    @SerializedName("osVer")
    public String osVersion;
    @SerializedName("phoneNum")
    public String phoneNumber;
    @SerializedName("plat")
    public String platform;
    @SerializedName("rev1")
    public String reserved1;
    @SerializedName("rev2")
    public String reserved2;
    @SerializedName("scode")
    public int statusCode;
    @SerializedName("time")
    public String logTime;
    @SerializedName("uid")
    public long userId;
    @SerializedName("ver")
    public String appVersion;

    /**
     * A concrete HashMap subclass that gives the info field its own type, so that an adapter for
     * InfoMap can be registered for it.
     */
    public static class InfoMap<K, V> extends HashMap<K, V> {
    }

    /**
     * Writes the info map as a single "key:value;key:value" string; reading is not supported.
     */
    public static class InfoMapAdapter extends TypeAdapter<InfoMap<String, String>> {
        @Override // com.google.gson.TypeAdapter
        public InfoMap<String, String> read(JsonReader in) throws IOException {
            return null;
        }

        @Override // com.google.gson.TypeAdapter
        public void write(JsonWriter jsonWriter, InfoMap<String, String> out) throws IOException {
            InfoMap<String, String> map = out;
            if (map != null) {
                StringBuilder infoBuilder = new StringBuilder();
                // Entries come out in HashMap iteration order, so the order of the pairs in the
                // string is not fixed. Keys and values are appended without escaping, and a null
                // value is written as the text "null".
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    infoBuilder.append(entry.getKey());
                    infoBuilder.append(":");
                    infoBuilder.append(entry.getValue());
                    infoBuilder.append(";");
                }
                // Removes the ';' added after the last pair: for {a=1, b=2} the builder holds
                // "a:1;b:2;" and becomes "a:1;b:2". An empty map leaves the length at zero, so
                // nothing is deleted and "" is written.
                int infoBuilderLength = infoBuilder.length();
                if (infoBuilderLength != 0) {
                    infoBuilder.deleteCharAt(infoBuilderLength - 1);
                }
                jsonWriter.value(infoBuilder.toString());
                return;
            }
            // A null map is also written as an empty string, not as JSON null.
            jsonWriter.value("");
        }
    }

    public CommonLogData() {
        this.statusCode = 0;
        this.dataType = 0;
    }

    /**
     * Creates the map on first use, so infoMap stays null until some info is added. A repeated key
     * replaces its earlier value.
     */
    public void putInfo(String k, String v) {
        if (this.infoMap == null) {
            this.infoMap = new InfoMap<>();
        }
        this.infoMap.put(k, v);
    }

    /**
     * Creates the map the same way as putInfo. Entries in the given map overwrite existing entries
     * that have equal keys.
     */
    public void putAllInfo(Map<String, String> map) {
        if (this.infoMap == null) {
            this.infoMap = new InfoMap<>();
        }
        this.infoMap.putAll(map);
    }

    public int getDataType() {
        return this.dataType;
    }
}
