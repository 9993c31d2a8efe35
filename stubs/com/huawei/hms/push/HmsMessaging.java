// Stand-in for Huawei HMS push messaging (HMS SDK, not served). Turning auto-init on hands the app
// a token made on this device, through the app's own HmsMessageService, as HMS Core would.
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsMessaging {
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        if (!enabled) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName()).putExtra("token", token);
        context.startService(intent);
    }
}
