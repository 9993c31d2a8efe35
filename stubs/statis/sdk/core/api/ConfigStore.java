package statis.sdk.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): the app's settings store handed in at init.
public interface ConfigStore {
}
