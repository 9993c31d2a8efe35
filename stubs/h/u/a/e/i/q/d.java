// Stand-in for the minified device-id ("hdid") helper of the statistics SDK (not served): e(context)
// gives a device id that is made once and kept in the app's preferences.
package h.u.a.e.i.q;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class d {
    public static synchronized String e(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("hdid", Context.MODE_PRIVATE);
        String id = sp.getString("hdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("hdid", id).apply();
        }
        return id;
    }
}
