package sdk.statis.core.inner.util.identity;

import android.content.Context;
import android.content.SharedPreferences;

import sdk.statis.core.api.StatisListener;

import java.util.UUID;

// Stand-in for the statistics SDK internals (outside code, not served): a client id made once and kept in preferences.
public class ClientIdHelper {
    public static void init(Context context, StatisListener listener) {
        getClientId(context);
    }

    public static synchronized String getClientId(Context context) {
        if (context == null) return null;
        SharedPreferences sp = context.getSharedPreferences("statis_client", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("id", id).apply();
        }
        return id;
    }
}
