// Stand-in for the vivo push SDK's client (not served): turning push on makes a register id on
// this device and reports state 0.
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushClient {
    private final SharedPreferences sp;

    private PushClient(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }

    public static PushClient getInstance(Context context) {
        // Each call makes a new client here, sharing one preferences file; vivo's returns one
        // shared instance.
        return new PushClient(context);
    }

    /** Only vivo phones run the vivo push service. */
    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (sp.getString("regId", null) == null) {
            sp.edit().putString("regId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        if (listener != null) {
            listener.onStateChanged(0);
        }
    }

    public String getRegId() {
        return sp.getString("regId", "");
    }
}
