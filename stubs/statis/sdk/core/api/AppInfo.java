package statis.sdk.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): the app's identity sent with every report.
public class AppInfo {
    private String appId, appKey, channel, secret, version;

    public void setAppId(String appId) { this.appId = appId; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setSecret(String secret) { this.secret = secret; }
    public void setVersion(String version) { this.version = version; }
    public String getAppId() { return appId; }
    public String getAppKey() { return appKey; }
    public String getChannel() { return channel; }
    public String getVersion() { return version; }
}
