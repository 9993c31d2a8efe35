package sdk.statis.core.inner.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

// Stand-in for the statistics SDK internals (outside code, not served): device values read from the platform.
public class DeviceInfo {
    public static String getDeviceToken(Context context) {
        if (context == null) return null;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? null : java.util.UUID.nameUUIDFromBytes(id.getBytes()).toString();
    }

    public static String getNetworkType(Context context) {
        if (context == null) return "none";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni == null || !ni.isConnected() ? "none" : ni.getTypeName().toLowerCase();
    }
}
