package statis.sdk.core.api.filter;

// Stand-in for the statistics SDK internals (outside code, not served): decides whether an event is collected.
public interface EventFilter {
    boolean accept(String event);
}
