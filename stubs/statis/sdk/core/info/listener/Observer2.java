package statis.sdk.core.info.listener;

// Stand-in for the statistics SDK internals (outside code, not served): told of each report's result.
public interface Observer2 {
    void onReport(String act, boolean ok);
}
