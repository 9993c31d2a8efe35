package statis.sdk.ext.device.provider;

// Stand-in for the statistics SDK internals (outside code, not served): supplies device identifiers.
public interface DeviceProvider {
}
