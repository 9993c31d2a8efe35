package sdk.statis.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): the app's identity sent with every report.
public class AppInfo {
    private String appId, channel, version;

    public void setAppId(String appId) { this.appId = appId; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setVersion(String version) { this.version = version; }
    public String getAppId() { return appId; }
    public String getChannel() { return channel; }
    public String getVersion() { return version; }
}
