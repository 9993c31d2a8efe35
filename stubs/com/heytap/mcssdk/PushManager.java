// Stand-in for the heytap (OPPO) push SDK's manager (not served): registering answers at once with
// a register id made and kept on this device.
package com.heytap.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.mcssdk.callback.PushAdapter;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * appKey and appSecret go unused here, while the heytap SDK registers the app with them.
     */
    public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        SharedPreferences sp = context.getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
        String id = sp.getString("registerId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registerId", id).apply();
        }
        if (callback != null) {
            callback.onRegister(0, id);
        }
    }
}
