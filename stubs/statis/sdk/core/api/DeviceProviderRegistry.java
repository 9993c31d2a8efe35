package statis.sdk.core.api;

import statis.sdk.ext.device.provider.DeviceProvider;

// Stand-in for the statistics SDK internals (outside code, not served): holds the process-wide device provider.
public class DeviceProviderRegistry {
    public static volatile DeviceProvider provider;

    public static void setProvider(DeviceProvider p) { provider = p; }
}
