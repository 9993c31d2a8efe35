/*
 * init keeps the application context and package name in static fields shared by all instances;
 * the instance methods shown never read them and always give false or null.
 */
package device.id.zte;

import android.content.Context;

/**
 * Client of the MSA id service that ZTE devices use. Until the service has answered it reports
 * unsupported and no ids.
 */
public class MsaIdClient {
    private static Context appContext;
    private static String packageName;

    public static void init(Context context, String pkg) {
        appContext = context.getApplicationContext();
        packageName = pkg;
    }

    public boolean isSupported() {
        return false;
    }

    public String getOaid() {
        return null;
    }

    public String getVaid() {
        return null;
    }

    public String getAaid() {
        return null;
    }
}
