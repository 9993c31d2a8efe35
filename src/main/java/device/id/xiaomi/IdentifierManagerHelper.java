/*
 * Looks up com.android.id.impl.IdProviderImpl by reflection once, when the class loads, creating
 * one instance and resolving its getOAID, getVAID and getAAID methods, each taking a Context. The
 * results sit in static fields shared by every caller. The public methods pass a Context, and in
 * the case of invokeIdMethod also a Method, to Utils.rL and cast what it returns.
 */
package device.id.xiaomi;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import java.lang.reflect.Method;

/**
 * Reflection helper around com.android.id.impl.IdProviderImpl.
 */
public class IdentifierManagerHelper {
    public static final String logTag = "IdentifierManager";
    public static Class<?> providerClass;
    public static Object providerInstance;
    public static Method getOaidMethod;
    public static Method getVaidMethod;
    public static Method getAaidMethod;

    static {
        // Any failure here is swallowed. If the class is absent, providerClass and
        // providerInstance both stay null. If forName succeeds but newInstance throws,
        // providerClass is set while providerInstance stays null.
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            providerInstance = providerClass.newInstance();
        } catch (Exception e) {
        }

        // Each lookup has its own try block and null guard, so a missing getOAID does not stop
        // getVAID or getAAID from resolving, and any method that cannot be found stays null.
        try {
            if (providerClass != null) {
                getOaidMethod = providerClass.getMethod("getOAID", Context.class);
            }
        } catch (Exception e) {
        }

        try {
            if (providerClass != null) {
                getVaidMethod = providerClass.getMethod("getVAID", Context.class);
            }
        } catch (Exception e) {
        }

        try {
            if (providerClass != null) {
                getAaidMethod = providerClass.getMethod("getAAID", Context.class);
            }
        } catch (Exception e) {
        }
    }

    public static String getOaid(Context context) {
        Object[] args = new Object[4];
        args[1] = context;
        args[2] = 98;
        args[3] = 1606976968570L;
        return (String) Utils.rL(args);
    }

    public static String getVaid(Context context) {
        Object[] args = new Object[4];
        args[1] = context;
        args[2] = 99;
        args[3] = 1606976968571L;
        return (String) Utils.rL(args);
    }

    public static String getAaid(Context context) {
        Object[] args = new Object[4];
        args[1] = context;
        args[2] = 100;
        args[3] = 1606976968572L;
        return (String) Utils.rL(args);
    }

    public static String getProviderId(Context context) {
        Object[] args = new Object[4];
        args[1] = context;
        args[2] = 101;
        args[3] = 1606976968573L;
        return (String) Utils.rL(args);
    }

    public static String invokeIdMethod(Context context, Method method) {
        Object[] args = new Object[5];
        args[1] = context;
        args[2] = method;
        args[3] = 102;
        args[4] = 1606976968574L;
        return (String) Utils.rL(args);
    }

    public static boolean isProviderAvailable() {
        Object[] args = new Object[3];
        args[1] = 103;
        args[2] = 1606976968575L;
        return (Boolean) Utils.rL(args);
    }
}
