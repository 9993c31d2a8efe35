/*
 * Tracks whether the app is in the foreground or background. It registers activity lifecycle
 * callbacks on the Application, and on each activity start or stop it asks ActivityManager how
 * important this app's process is. The static flags mIsAppOnBackground and isFirstFlag carry state
 * between callbacks. A start reports foreground only on the first start or after a background
 * switch, and a stop reports background only while the app is believed to be in the foreground, so
 * each switch fires once. appStateTracker connects this to the push reporter, which receives a
 * millisecond timestamp for each switch.
 */
package com.yy.pushsvc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.PushReporter;

import java.util.List;

/**
 * 说明：App 前后台切换监听类<br>
 */
public class AppStateTracker {
    public static final String TAG = "AppStateTracker";
    /**
     * Last state stored through setAppOnBackground. It starts false, meaning foreground.
     */
    public static boolean mIsAppOnBackground = false;
    /**
     * Stays false until the first foreground switch. While it is false, onActivityStarted treats
     * the app as arriving in the foreground even though mIsAppOnBackground is also false, so the
     * first visible activity is reported once.
     */
    public static boolean isFirstFlag = false;

    /**
     * appStateTracker:注册前后台切换监听，并上报切换时间. <br/>
     */
    public static void appStateTracker(final Context context) {
        try {
            // Any Throwable from registration is logged and swallowed, so the caller never sees an
            // error. If the context resolves to no Application, track registers nothing and no
            // events are ever reported.
            AppStateTracker.track(context,
                    new AppStateChangeListener() {
                        @Override
                        public void appTurnIntoBackGround() {
                            // The event value is the wall-clock time in milliseconds when the
                            // switch was detected, sent as a decimal string.
                            PushReporter.getInstance().reportEvent("reportAppBackgroupTime", String.valueOf(System.currentTimeMillis()));
                        }

                        @Override
                        public void appTurnIntoForeground() {
                            PushReporter.getInstance().reportEvent("reportAppFrontTime", String.valueOf(System.currentTimeMillis()));
                        }

                    });
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- appStateTracker: " + e);
        }
    }

    public static boolean isAppOnBackground() {
        return mIsAppOnBackground;
    }

    /**
     * Returns true only when a running process named exactly like the package (ignoring case) has
     * an importance other than foreground or visible. A null ActivityManager, a null process list,
     * no matching process or any exception all give false, which the callbacks treat as
     * foreground.
     */
    public static boolean isBackgroundRunning(Activity activity) {
        try {
            String packageName = activity.getPackageName();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only the process whose name equals the package name is matched. Processes of the
                // same app with a suffixed name, such as a separate service process, are skipped.
                if (appProcess.processName.equalsIgnoreCase(packageName)) {
                    /*
                        FOREGROUND=100 :前台
                        VISIBLE=200    :可见
                     */
                    return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                }
            }
            return false;
        } catch (Throwable e) {
            PushLog.inst().log(TAG + " isBackgroundRunning error" + e);
            return false;
        }
    }

    public static void setAppOnBackground(boolean isAppOnBackground) {
        // Logs the old and new value before overwriting, so each change of state appears in the
        // push log.
        PushLog.inst().log(String.format("AppStateTracker setAppOnBackground mIsAppOnBackground %s to -> isAppOnBackground %s", mIsAppOnBackground, isAppOnBackground));
        mIsAppOnBackground = isAppOnBackground;
    }

    public static void track(Context context, final AppStateChangeListener appStateChangeListener) {
        // A context that is already the Application is used as is; otherwise its application
        // context is tried. Registration happens only if that result is an Application.
        Context applicationContext = context;
        if (!(applicationContext instanceof Application)) {
            applicationContext = context.getApplicationContext();
        }

        if (applicationContext instanceof Application) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {

                    // Fires when this is the first start or the app was marked background, and the
                    // system no longer ranks the process as background. Example: on first launch
                    // isFirstFlag is false and the process is foreground, so the flag becomes
                    // true, the state becomes foreground and the listener is told once. A later
                    // activity starting while already foreground is skipped.
                    if ((isAppOnBackground() || !isFirstFlag) && !isBackgroundRunning(activity)) {
                        PushLog.inst().log(TAG + " onActivityStarted, APP background -> foreground");
                        isFirstFlag = true;
                        setAppOnBackground(false);
                        if (appStateChangeListener != null) {
                            appStateChangeListener.appTurnIntoForeground();
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Checked only while the app is believed to be in the foreground. The process
                    // importance decides, not a count of activities: stopping one activity while
                    // another is visible leaves the importance visible, so nothing fires. Once the
                    // app is marked background, further stops are ignored until a start switches
                    // it back.
                    if (activity != null && !isAppOnBackground()) {
                        boolean isAppOnBackground = isBackgroundRunning(activity);
                        setAppOnBackground(isAppOnBackground);

                        if (isAppOnBackground) {
                            PushLog.inst().log(TAG + " onActivityStopped, APP foreground -> background");
                            if (appStateChangeListener != null) {
                                appStateChangeListener.appTurnIntoBackGround();
                            }
                        }
                    }
                }
            });
        }
    }

    public interface AppStateChangeListener {

        void appTurnIntoBackGround();

        void appTurnIntoForeground();
    }

    /**
     * Gives an empty body to every lifecycle callback, so track overrides only started and
     * stopped. The private constructor still allows the anonymous subclass in track, because both
     * are nested in the same outer class.
     */
    public static class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private SimpleActivityLifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

    }

}
