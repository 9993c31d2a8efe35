package statis.sdk.core.inner.util.env;

import statis.sdk.core.api.DeviceInfo;

// Stand-in for the statistics SDK internals (outside code, not served): holds custom device properties.
public class DeviceEnv {
    public static volatile DeviceInfo deviceInfo;

    public static void setDeviceInfo(DeviceInfo info) { deviceInfo = info; }
}
