/*
 * Static getters that read device identity straight from Build, the default Locale and the
 * telephony system service. There is no caching and no state shared between calls.
 */
package app.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfo {
    public static String getBrand() {
        String ret = Build.BRAND;
        return ret;
    }

    /**
     * Returns null when the telephony service cannot be obtained; otherwise it returns whatever
     * getDeviceId reports.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context $context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) $context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        if (TelephonyMgr != null) {
            imei = TelephonyMgr.getDeviceId();
            return imei;
        }
        return null;
    }

    /**
     * Returns only the language code of the current default locale, without country or variant.
     */
    public static String getLanguage2() {
        String ret = Locale.getDefault().getLanguage();
        return ret;
    }

    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    public static String getModel() {
        String ret = Build.MODEL;
        return ret;
    }

    public static String getOsVersion() {
        String ret = Build.VERSION.RELEASE;
        return ret;
    }
}
