package sdk.statis.core.api.record;

// Stand-in for the statistics SDK internals (outside code, not served): one cached record.
public class CacheRecord {
    public String content;

    public CacheRecord(String content) { this.content = content; }
}
