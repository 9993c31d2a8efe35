/*
 * One request record for the info list of a ReportEvent. The SerializedName annotations set the
 * short JSON keys that Gson writes, so renaming a Java field leaves the payload unchanged.
 */
package app.log.reporter.model;

import com.google.gson.annotations.SerializedName;

public class LogRecord {
    @SerializedName("sid")
    public long sessionId;
    @SerializedName("uri")
    public String uri;
    @SerializedName("targetIp")
    public String targetIp;
    @SerializedName("errTime")
    public String errorTime;
    @SerializedName("respTime")
    public long responseTime;
    @SerializedName("rc")
    public String returnCode;
    @SerializedName("scode")
    public int statusCode;
    /**
     * Defaults to "-" so the key is present even when no request text is set.
     */
    @SerializedName("req")
    public String request = "-";
    @SerializedName("respMsg")
    public String responseMessage;
    @SerializedName("d_rev1")
    public String devRev1;
    @SerializedName("d_rev2")
    public String devRev2;
}
