/*
 * Holds process-wide static state: the application Context, the package and process names, the app
 * version name, and a device tier derived from total RAM. init fills these in order (context,
 * package name, process name, main-process flag, tier, version name), and their getters return
 * null or defaults until init has run. Other helpers ask the ActivityManager, the PackageManager
 * and the Java runtime about memory, package uids, running tasks and running services. Several
 * public fields, such as debugMode and sharedTag, are only given defaults here or changed by
 * resetState.
 */
package com.pririvia.camera.base.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class RuntimeContext {
    public static Context appContext;
    public static boolean debugMode;
    public static boolean debuggable;
    public static boolean isMainProcess;
    public static String processName;
    public static String packageName;
    public static String sharedTag;
    public static String versionName;
    /**
     * Stays MIDDLE until init replaces it with the result of detectPhoneType.
     */
    public static PhoneType phoneType = PhoneType.MIDDLE;
    public static boolean firstRun = true;
    public static boolean isReady = true;
    public static long timestamp = -1;
    public static long startTime = -1;
    public static boolean memoryWarning;
    public static int cachedApiLevel = -1;
    public static long maxCacheSize = -1;
    public static boolean isForeground = false;
    public static volatile boolean initialized;

    /**
     * Tiers ordered from least to most memory; detectPhoneType decides which one applies.
     */
    public enum PhoneType {
        LOWER, LOW, MIDDLE, HIGH;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static void init(Context context) {
        appContext = context;
        packageName = context.getPackageName();
        processName = readProcessName();
        // A secondary process has a name different from the package name (for example with a
        // ":suffix"), so it keeps isMainProcess false. A null name also compares unequal. Nothing
        // here resets the flag to false.
        if (TextUtils.equals(packageName, readProcessName())) {
            isMainProcess = true;
        }
        phoneType = detectPhoneType(context);
        versionName = getAppVersionName(context);
    }

    /**
     * Returns null for a null context; otherwise the ActivityManager fills a fresh MemoryInfo,
     * whose totalMem detectPhoneType reads.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo2(Context currentActivity) {
        if (currentActivity == null) return null;

        ActivityManager.MemoryInfo mi = null;
        ActivityManager activityManager = (ActivityManager)currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        return mi;
    }

    public static String getProcessName() {
        return processName;
    }

    /**
     * Any failure, such as the package not being found, gives null, and getAppVersionName then
     * falls back to its default.
     */
    public static PackageInfo getPackageInfo2(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);

            return pi;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Returns -1 when the package can't be resolved.
     */
    public static int getPackageUid(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            if (ai != null) return ai.uid;
        } catch (Exception e) {}
        return -1;
    }

    public static PhoneType detectPhoneType(Context context) {
        ActivityManager.MemoryInfo mi = getMemoryInfo2(context);
        PhoneType phoneType = PhoneType.MIDDLE;

        // Below API 21 the tier is always LOWER. From API 21, totalMem up to 1 GiB (1073741824
        // bytes) gives LOWER, up to 1.5 GiB gives LOW, and up to 1.5 × 2.2 = 3.3 GiB (or any
        // amount on exactly API 21) gives MIDDLE; anything larger gives HIGH. For example, 2 GiB
        // on API 28 gives MIDDLE, 4 GiB on API 28 gives HIGH, and 4 GiB on API 21 gives MIDDLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mi.totalMem > (1024 * 1024 * 1024)) {
                if (mi.totalMem <= 1024 * 1024 * 1024 * 1.5) {
                    phoneType = PhoneType.LOW;
                } else if (mi.totalMem <= 1024 * 1024 * 1024 * 1.5f * 2.2f || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    phoneType = PhoneType.MIDDLE;
                } else {
                    phoneType = PhoneType.HIGH;
                }
            } else {
                phoneType = PhoneType.LOWER;
            }
        } else {
            phoneType = PhoneType.LOWER;
        }

        return phoneType;
    }

    public static PhoneType getPhoneType() {
        return phoneType;
    }

    public static boolean isAboveAndroid10() {
        // The comparison is strict, so this is true only from API 30; on Android 10 itself (API
        // 29) it is false.
        boolean isAboveAndroid10 = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q;
        return isAboveAndroid10;
    }

    public static boolean isAboveAndroid9() {
        // The comparison is strict, so this is true only from API 29; on Android 9 (API 28) it is
        // false.
        boolean isAboveAndroid9 = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P;
        return isAboveAndroid9;
    }

    public static float getUsedMemoryMb() {
        // Used Java heap is allocated minus free, in bytes, divided by 1024 twice to get MB; for
        // example, 50331648 bytes gives 48.0.
        return ( (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024.0f ) / 1024.0f;
    }

    public static float getMaxMemoryMb() {
        // The most heap the VM will try to grow to, in MB.
        return (Runtime.getRuntime().maxMemory() / 1024.0f) / 1024.0f;
    }

    public static String readProcessName() {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name, NUL-terminated. trim removes trailing NULs and
            // whitespace because they are all at or below U+0020. Any error returns null, and the
            // reader is closed in the finally block either way.
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exception) {
                }
            }
        }
        return null;
    }


    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo2(context);
        if (packageInfo == null) {
            // Used when the PackageInfo can't be read.
            return "1.0.0";
        }
        return packageInfo.versionName;
    }

    public static boolean isPackageInRunningTasks(Context context, String packageName) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks and matches each task's base activity package against the name.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
        if (taskList.size() <= 0) return false;

        for (ActivityManager.RunningTaskInfo task: taskList) {
            if (task.baseActivity.getPackageName().equals(packageName))
                return true;
        }

        return false;
    }

    public static boolean isUidServiceRunning(Context context, int uid) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 200 running services and returns true on the first one whose uid matches.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(200);
        if (serviceList.size() > 0) {
            for (ActivityManager.RunningServiceInfo service: serviceList) {
                if (uid == service.uid) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * This method and the next two return the same context stored by init.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getApplicationContext() {
        return appContext;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Marks the first run as done, sets timestamp back to the -1 sentinel and sets isReady.
     * startTime and the other fields are left as they are.
     */
    public static void resetState() {
        RuntimeContext.firstRun = false;
        RuntimeContext.timestamp = -1;
        RuntimeContext.isReady = true;
    }
}
