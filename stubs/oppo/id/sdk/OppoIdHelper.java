// Stand-in for OPPO's id SDK helper (a device service, not served): init keeps the context only.
package oppo.id.sdk;

import android.content.Context;

public class OppoIdHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
