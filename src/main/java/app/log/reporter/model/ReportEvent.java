/*
 * Describes the device, user and app for one upload and collects LogRecord entries into its info
 * list. ReportManager.reportEvent serializes it with Gson under the short keys given by the
 * annotations.
 */
package app.log.reporter.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReportEvent {
    @SerializedName("devId")
    public String deviceId;
    @SerializedName("model")
    public String model;
    @SerializedName("uid")
    public long userId;
    @SerializedName("phoneNum")
    public String phoneNumber;
    @SerializedName("plat")
    public String platform;
    @SerializedName("osVer")
    public String osVersion;
    @SerializedName("net")
    public String network;
    @SerializedName("app")
    public String app;
    @SerializedName("ver")
    public String version;
    @SerializedName("rev1")
    public String revision1;
    @SerializedName("rev2")
    public String revision2;
    /**
     * Stays null until the first add, and Gson omits null fields by default, so an event with no
     * entries has no info key.
     */
    @SerializedName("info")
    public List<LogRecord> entries;
    @SerializedName("datatype")
    public int dataType = 0;

    public void addEntry(LogRecord entry){
        if(entries == null) entries = new ArrayList<>();
        entries.add(entry);
    }
    public void addEntries(List<LogRecord> newEntries){
        if(entries == null) entries = new ArrayList<>();
        // A null list throws NullPointerException here.
        entries.addAll(newEntries);
    }
}
