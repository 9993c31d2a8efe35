package sdk.statis.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): counts of reports for one event.
public class StatisResult {
    public int sent;
    public int pending;
}
