/*
 * Mixes static facts, which can be read without an instance, with a few values held by the eager
 * singleton returned from instance(). getAppVersion goes through YYPushManager's context and gives
 * an empty string until a context is set. getDeviceID reads ANDROID_ID and gives an empty string
 * when there is none.
 */
package com.yy.pushsvc.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.util.AppRuntimeUtil;

/** Process-wide facts about the app and the push service version. */
public class AppInfo {
    public static final String HIIDO_APP_KEY = "pushsdk";
    public static final String YYPUSH_VERSION = "1.2.14-fimo";
    public static final int YYPUSH_VERSION_NO = 10214;

    /** The push hosts' domain; empty means the default one in UrlConstans. */
    public static String httpsDNS = "";
    /**
     * Volatile, so a change made on one thread is seen by the others without locking.
     */
    private static volatile boolean abroad = false;
    /**
     * Created when the class loads, so instance() needs no locking.
     */
    private static final AppInfo INSTANCE = new AppInfo();

    private OptionConfig optConfig = new OptionConfig();
    /**
     * Always false; nothing can set it.
     */
    private final boolean isNeedAccountSync = false;

    public static AppInfo instance() {
        return INSTANCE;
    }

    public static boolean isAbroad() {
        return abroad;
    }

    public static void setAbroad(boolean isAbroad) {
        abroad = isAbroad;
    }

    public static String getAppVersion() {
        Context context = YYPushManager.getInstance().getContext();
        return context == null ? "" : AppRuntimeUtil.getAppVersion(context);
    }

    public static String getYYPushVersion() {
        return YYPUSH_VERSION;
    }

    public static int getYYPushVersionNo() {
        return YYPUSH_VERSION_NO;
    }

    public OptionConfig getOptConfig() {
        return optConfig;
    }

    public void setOptConfig(OptionConfig config) {
        if (config != null) {
            // A null config is ignored, so getOptConfig never returns null.
            optConfig = config;
        }
    }

    public boolean getIsNeedAccountSync() {
        return isNeedAccountSync;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Apps cannot read the MAC address since Android 6; the service sends an empty one. */
    public String getMac(Context context) {
        return "";
    }
}
