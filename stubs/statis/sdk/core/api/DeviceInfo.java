package statis.sdk.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): custom device properties.
public class DeviceInfo {
}
