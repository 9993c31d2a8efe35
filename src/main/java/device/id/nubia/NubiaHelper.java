/*
 * Static helpers built around identityUri, a content provider URI. Each method passes its Context
 * to Utils.rL, along with a field name or JSON string where it takes one, and casts the result to
 * String or Boolean.
 */
package device.id.nubia;

import android.content.Context;
import android.net.Uri;

import com.netease.nis.sdkwrapper.Utils;

/**
 * Nubia helper methods.
 */
public class NubiaHelper {
    public static final String logTag = "NubiaLog";
    public static Uri identityUri = Uri.parse("content://cn.nubia.identity/identity");

    /**
     * This helper takes a second argument, so its array has five slots where queryOaid and
     * isSupportedByProvider use four.
     */
    public static String queryIdentity(Context context, String field) {
        Object[] args = new Object[5];
        args[1] = context;
        args[2] = field;
        args[3] = 75;
        args[4] = 1606976968547L;
        return (String) Utils.rL(args);
    }

    public static String queryOaid(Context context) {
        Object[] args = new Object[4];
        args[1] = context;
        args[2] = 76;
        args[3] = 1606976968548L;
        return (String) Utils.rL(args);
    }

    public static String queryIdentityValue(Context context, String identityJsonString) {
        Object[] args = new Object[5];
        args[1] = context;
        args[2] = identityJsonString;
        args[3] = 77;
        args[4] = 1606976968549L;
        return (String) Utils.rL(args);
    }

    public static boolean isSupportedByProvider(Context context) {
        Object[] args = new Object[4];
        args[1] = context;
        args[2] = 78;
        args[3] = 1606976968550L;
        return (Boolean) Utils.rL(args);
    }
}
