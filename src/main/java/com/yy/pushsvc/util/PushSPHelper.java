/*
 * Reads and writes push-module settings in the app's default SharedPreferences, one key per
 * setting. Flags are stored as int 1 or 0 and read back as true only for exactly 1. Every setter
 * writes with apply, so later reads see the new value at once while the disk write happens in the
 * background. Each accessor catches Throwable: a setter then does nothing and a getter returns its
 * fallback. All state lives in SharedPreferences, so every instance sees the same data.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PushSPHelper {

    public static final String TAG = "PushSPHelper";
    public static final String CONF_PUSH_LOG_DEBUG = "conf_push_log_debug";
    public static final String CONF_PUSH_LOG_PATH = "conf_push_log_path";
    public static final String CONF_PUSH_ENV = "conf_push_env";
    public static final String CONF_PUSH_PERMISSION = "conf_push_permission";
    public static final String CONF_PUSH_PERMISSION_REPORT = "conf_push_permission_report";
    public static final String CONF_PUSH_EXT_REPORT = "conf_push_ext_report";
    public static final String CONF_PUSH_LOG_ENCRYPT = "conf_push_log_encrypt";
    /**
     * Created lazily on the first getInstance call. The object has no instance fields of its own.
     */
    public static PushSPHelper pushConfig;

    public static PushSPHelper getInstance() {
        if (null == pushConfig) {
            pushConfig = new PushSPHelper();
        }
        return pushConfig;
    }

    public static SharedPreferences getSharedPreferences(Context ctx) {
        // Every setting uses the package's default preferences file, so these keys sit alongside
        // any other default-preference values of the app.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public boolean getConfPushLogDebug(Context context) {
        try {
            // An unset key defaults to 1, so debug logging is on until setConfPushLogDebug(false)
            // stores 0. Only a read error gives false.
            return getSharedPreferences(context).getInt(CONF_PUSH_LOG_DEBUG, 1) == 1;
        } catch (Throwable e) {
        }
        return false;
    }

    public void setConfPushLogDebug(Context context, boolean debug) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putInt(CONF_PUSH_LOG_DEBUG,debug?1:0);
            editor.apply();
        } catch (Throwable e) {
        }
    }

    public String getConfPushLogPath(Context context, String defValue) {
        try {
            // Returns defValue both when no path was saved and when reading fails.
            return getSharedPreferences(context).getString(CONF_PUSH_LOG_PATH,defValue);
        } catch (Throwable e) {
        }
        return defValue;
    }

    public void setConfPushLogPath(Context context, String path) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putString(CONF_PUSH_LOG_PATH, path);
            editor.apply();
        } catch (Throwable e) {
        }
    }

    public int getConfPushEnv(Context context) {
        try {
            // 0 both when nothing is stored and on a read error, so the two cases look the same to
            // callers.
            return getSharedPreferences(context).getInt(CONF_PUSH_ENV, 0);
        } catch (Throwable e) {
        }
        return 0;
    }

    public void setConfPushEnv(Context context, int env) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putInt(CONF_PUSH_ENV,env);
            editor.apply();
        } catch (Throwable e) {
        }
    }

    public boolean getConfPushExtReport(Context context) {
        try {
            // Only a stored 1 means enabled. The setter takes a raw int, so storing 2 reads back
            // as false.
            return getSharedPreferences(context).getInt(CONF_PUSH_EXT_REPORT, 0) == 1;
        } catch (Throwable e) {
        }
        return false;
    }

    public void setConfPushExtReport(Context context, int value) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putInt(CONF_PUSH_EXT_REPORT,value);
            editor.apply();
        } catch (Throwable e) {
        }
    }

    public int getConfPushPermission(Context context) {
        try {
            // The stored int is returned unchanged, with 0 when unset or unreadable.
            return getSharedPreferences(context).getInt(CONF_PUSH_PERMISSION, 0);
        } catch (Throwable e) {
        }
        return 0;
    }

    public void setConfPushPermission(Context context, int pushPermission) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putInt(CONF_PUSH_PERMISSION, pushPermission);
            editor.apply();
        } catch (Throwable e) {
        }
    }

    public long getConfPushPermissionRreportTime(Context context) {
        try {
            // Returns whatever long setConfPushPermissionReport stored, in the caller's unit. It
            // is 0 if never set or on a read error.
            return getSharedPreferences(context).getLong(CONF_PUSH_PERMISSION_REPORT, 0L);
        } catch (Throwable e) {
        }
        return 0;
    }

    public void setConfPushPermissionReport(Context context, long time) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putLong(CONF_PUSH_PERMISSION_REPORT, time);
            editor.apply();
        } catch (Throwable e) {
        }
    }

    public void setConfPushLogEncrypt(Context context, boolean encrypt) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putInt(CONF_PUSH_LOG_ENCRYPT,encrypt?1:0);
            editor.apply();
        } catch (Throwable e) {
        }
    }

    public boolean getConfPushLogEncrypt(Context context) {
        try {
            // Unset defaults to 0, so encryption stays off until setConfPushLogEncrypt(true)
            // stores 1.
            return getSharedPreferences(context).getInt(CONF_PUSH_LOG_ENCRYPT, 0) == 1;
        } catch (Throwable e) {
        }
        return false;
    }
}
