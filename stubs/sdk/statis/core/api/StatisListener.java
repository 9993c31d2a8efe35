package sdk.statis.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): told of the client id and of each report's result.
public interface StatisListener {
    void onReport(String act, boolean ok);
}
