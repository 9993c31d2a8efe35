/*
 * Static helpers for notifications and app state: cancelling a notification by id, collapsing the
 * status bar through reflection, turning a millisecond timestamp into an int id, and checking
 * whether the overlay and notification permissions are granted. The overlay check picks a strategy
 * by API level and ROM. isFakePermission dispatches either to opPermissionCheck, which calls
 * AppOpsManager.checkOp through reflection, or to highVersionPermissionCheck, which uses the
 * public checkOpNoThrow. Most methods catch Throwable and fall back to a fixed value or a log line
 * instead of failing.
 */
package com.yy.pushsvc.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.yy.pushsvc.core.log.PushLog;

import java.lang.reflect.Method;
import java.util.List;

public class NotificationUtil {

    public final static String TAG = "NotificationUtil";

    /**
     * 取消通知
     */
    public static void cancleNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /**
     * 关闭系统通知栏
     */
    public static void collapseStatusBar(Context context) {
        try {
            // statusbar is not a public service type, so its method is looked up by name at
            // runtime: API 16 and lower use collapse, later versions use collapsePanels. Any
            // failure, such as a missing service or method, is only logged with its stack trace.
            Object statusBarService = context.getSystemService("statusbar");
            boolean isAboveFourOne = Build.VERSION.SDK_INT <= 16;
            Method method = isAboveFourOne ?
                    statusBarService.getClass().getMethod("collapse") :
                    statusBarService.getClass().getMethod("collapsePanels");
            method.setAccessible(true);
            method.invoke(statusBarService);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- collapseStatusBar: " + Log.getStackTraceString(e));
        }
    }

    /**
     * 构造一个不超过Integer的ID
     */
    public static int createNotificationId(long timestamp) {
        // Timestamps at or above Integer.MAX_VALUE are reduced modulo it, so 2147483648 becomes 1
        // and 2147483647 becomes 0. Smaller values are cast directly. Different timestamps can
        // therefore produce the same id.
        if (timestamp >= Integer.MAX_VALUE) {
            try {
                return (int) (timestamp % Integer.MAX_VALUE);
            } catch (Exception e) {
                return (int) timestamp;
            }
        } else {
            return (int) timestamp;
        }
    }

    /**
     * 判断"windows 上层浮窗"权限，如果开启或能申请开启，true；如果没开启，无法申请（android6.0以上的miui小米），false
     * 6.0以上可以直接调用系统接口
     * 6.0以下的miui，fly需要申请
     */
    public static boolean isFakePermission(Context context) {
        // Starts true, so three cases report the permission as available: API levels below 19,
        // ROMs other than the four listed on API 19 to 22, and any exception.
        boolean isFaKePermission = true;

        try {
            if (Build.VERSION.SDK_INT >= 19) {
                if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                    if (RomUtils.isXiaomi()
                            || RomUtils.isMeizu()
                            || RomUtils.isHuawei()
                            || RomUtils.is360()) {
                        // On API 19 to 22 only these ROMs are actually checked, using the
                        // reflective checkOp with op code 24.
                        isFaKePermission = opPermissionCheck(context, 24);
                    }
                } else if (Build.VERSION.SDK_INT >= 23) {
                    // From API 23 on, every ROM goes through highVersionPermissionCheck.
                    isFaKePermission = highVersionPermissionCheck(context);
                } else {
                    isFaKePermission = Settings.canDrawOverlays(context);
                }
            }
        } catch (Throwable e) {
        }

        return isFaKePermission;
    }

    /**
     * fly和魅族的判断接口 ：通过反射调用 checkOp
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean opPermissionCheck(Context context, int op) {

        try {
            // checkOp(int, int, String) is looked up by reflection. Binder.getCallingUid returns
            // this process's own uid when it is not called inside a Binder transaction. Only
            // MODE_ERRORED counts as denied, so allowed, ignored and default modes all return
            // true. Any lookup or invoke failure is logged and returns false.
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class
                    , String.class);
            Integer result = (Integer) method.invoke(ops, op, Binder.getCallingUid(),
                    context.getPackageName());
            return (AppOpsManager.MODE_ERRORED != result);
        } catch (Throwable e) {
            PushLog.inst().log("NotificationUtil,opPermissionCheck,erro= " + e);
        }
        return false;
    }

    /**
     * 高版本对应的"windows 上层浮窗"权限判断
     *
     * @return true已开启权限
     */
    public static boolean highVersionPermissionCheck(Context context) {
        // Meizu uses the reflective check with op 24 even on newer API levels. Other ROMs use
        // checkOpNoThrow with the system alert window op for this app's uid and package. In both
        // cases every mode except MODE_ERRORED counts as granted.
        if (RomUtils.isMeizu()) {
            return opPermissionCheck(context, 24);
        }

        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (ops == null) {
                return false;
            } else {
                int uid = Process.myUid();
                String packageName = context.getPackageName();

                int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, packageName);
                return (mode != AppOpsManager.MODE_ERRORED);
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",highVersionPermissionCheck,erro= " + e);
            return false;
        }
    }

    /**
     * 判断 后台应用 是不是在后台运行
     */
    public static boolean isAppIsInBackground(Context context) {

        // Defaults to background and is cleared only when this package is found in the foreground.
        // A null ActivityManager returns false, meaning foreground, while an exception keeps the
        // default true.
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }
            // From Lollipop on, every process with foreground importance is scanned, and the app
            // counts as foreground if its package appears in that process's package list. Earlier
            // versions instead compare the package of the top activity in the most recent task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (process != null && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String d : process.pkgList) {
                                if (d.equals(context.getPackageName())) {
                                    isInBackground = false;
                                }
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                if (taskList != null && taskList != null && taskList.size() > 0 && taskList.get(0) != null) {
                    ComponentName componentInfo = taskList.get(0).topActivity;
                    if (componentInfo != null) {
                        if (componentInfo.getPackageName().equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log("isAppIsInBackground,erro=" + e);
        }
        return isInBackground;
    }

    /**
     * 系统有没有开启　通知
     *
     * @return true 开启, false 否
     */
    public static boolean isPermission(Context context) {
        try {
            // Reports the app's notification switch through the compat library. Any error is
            // swallowed and reported as disabled.
            return NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
        } catch (Throwable errCode) {
        }
        return false;
    }

}
