package sdk.statis.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): handles reports before they are sent.
public interface StatisHandler {
    void onReport(String act, java.util.Map<String, String> fields);
}
