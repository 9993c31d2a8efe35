package sdk.statis.core.model;

// Stand-in for the statistics SDK internals (outside code, not served): a snapshot of settings.
public class ConfigInfo {
    public boolean anonymous;
    public String baseUrl;
    public int maxRecordCount;

    public void setAnonymous(boolean b) { anonymous = b; }
    public void setBaseUrl(String url) { baseUrl = url; }
    public void setMaxRecordCount(int n) { maxRecordCount = n; }
}
