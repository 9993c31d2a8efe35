package statis.sdk.core.inner.device;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

// Stand-in for the statistics SDK internals (outside code, not served): device identifiers read from the platform.
public class DeviceUtil {
    public static String getAndroidId(Context context) {
        if (context == null) return null;
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceToken(Context context) {
        String id = getAndroidId(context);
        return id == null ? null : java.util.UUID.nameUUIDFromBytes(id.getBytes()).toString();
    }

    public static String getMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
