package statis.sdk.core.inner.util.id;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

// Stand-in for the statistics SDK internals (outside code, not served): a device id made once and kept in preferences.
public class DeviceIdHelper {
    public static void init(Context context) {
        getDeviceId(context);
    }

    public static synchronized String getDeviceId(Context context) {
        if (context == null) return null;
        SharedPreferences sp = context.getSharedPreferences("statis_device", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("id", id).apply();
        }
        return id;
    }
}
