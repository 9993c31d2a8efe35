package statis.sdk.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): an event being built before it is sent.
public interface EventTask {
}
