/*
 * On Android 9 (API 28) and later, gives each process whose name differs from the package name its
 * own WebView data directory by using the process name as the suffix. fixed looks up the current
 * process name with getProcessName and compares it with the package name. When they differ, it
 * passes the name through getSubProcessName into WebView.setDataDirectorySuffix. Any Throwable
 * raised along the way is caught inside fixed, so the call never fails outward.
 */
package com.yy.pushsvc.adaptor;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

/**
 * Sets a WebView data directory suffix for non-main processes.
 */
public class FixAndroidPWebViewHandler implements IFixHandler {

    /**
     * Context supplied at construction; fixed reads the package name and the ActivityManager from
     * it.
     */
    public Context context;

    public FixAndroidPWebViewHandler(Context context) {
        this.context = context;
    }

    /**
     * @param context context
     * @return if success return process name, else return null
     */
    public static String getProcessName(Context context) {
        // A null context gives null, and fixed then does nothing.
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running app processes for the entry whose pid equals this process's pid; if no
        // entry matches, the method falls through and returns null.
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == Process.myPid()) {
                String processName = processInfo.processName;
                System.out.println(">>>>>>" + processName);
                return processName;
            }
        }

        return null;
    }

    /**
     * @param processName    name
     * @param defaultProcess used when processName is empty
     * @return name
     */
    public static String getSubProcessName(String processName, String defaultProcess) {
        // Example: ("   ", "com.app") gives "com.app", while ("com.app:push", "com.app") gives
        // "com.app:push"; in fixed the package name is the fallback for a blank process name.
        return isEmpty(processName) ? defaultProcess : processName;
    }

    public static boolean isEmpty(String str) {
        // Whitespace counts as empty: "  " trims to length 0 and returns true.
        return str == null || str.trim().length() == 0;
    }


    @SuppressLint("LongLogTag")
    @Override
    public void fixed(Object[] args) {
        try {
            // WebView.setDataDirectorySuffix exists only from API 28, so older versions skip the
            // whole fix.
            if (Build.VERSION.SDK_INT >= 28) {
                String packageName = context.getPackageName();
                String processName = getProcessName(context);
                if (processName != null) {
                    // The process named exactly after the package keeps the default directory;
                    // e.g. package "com.app" with process "com.app:push" sets suffix
                    // "com.app:push".
                    if (!packageName.equals(processName)) {
                        String suffix = getSubProcessName(processName, packageName);
                        WebView.setDataDirectorySuffix(suffix);
                    }
                }
            }
        } catch (Throwable e) {
            String errMsg = "fixed exception:" + Log.getStackTraceString(e);
        }
    }
}
