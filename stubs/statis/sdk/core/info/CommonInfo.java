package statis.sdk.core.info;

// Stand-in for the statistics SDK internals (outside code, not served): a snapshot of common settings.
public class CommonInfo {
    public boolean logEnabled;
    public String appKey;
    public int maxEventCount;

    public void setLogEnabled(boolean b) { logEnabled = b; }
    public void setAppKey(String key) { appKey = key; }
    public void setMaxEventCount(int n) { maxEventCount = n; }
}
