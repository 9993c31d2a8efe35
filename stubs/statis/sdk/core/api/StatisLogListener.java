package statis.sdk.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): receives the SDK's internal log lines.
public interface StatisLogListener {
    void log(String msg);
}
