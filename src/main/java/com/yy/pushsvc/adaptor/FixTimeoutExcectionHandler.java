/*
 * On API 21 to 23, stops the runtime's finalizer watchdog daemon through reflection.
 * fixed(Object[]) checks the version range, then calls the private fixed(). That method reads the
 * daemon's static INSTANCE and tries to set the thread field of its superclass to null. Only if
 * that step throws does it invoke the superclass's stop method instead. Each failure is logged
 * through PushLog with TAG.
 */
package com.yy.pushsvc.adaptor;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import com.yy.pushsvc.core.log.PushLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FixTimeoutExcectionHandler implements IFixHandler {

    /**
     * Prefix for every log line written by this handler.
     */
    public static final String TAG = "FixTimeoutExcectionHandler:";

    /**
     * 在 API 21~23 上停止 FinalizerWatchdogDaemon
     */
    @SuppressLint("LongLogTag")
    @Override
    public void fixed(Object[] args) {
        if (android.os.Build.VERSION.SDK_INT > 20 && android.os.Build.VERSION.SDK_INT < 24) {
            fixed();
        }
    }

    private void fixed() {
        //try to get Daemons$FinalizerWatchdogDaemon object
        Class<?> clazz;
        Object object;
        try {
            // Both later steps need clazz and object, so any failure here logs and returns before
            // touching the daemon.
            clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            object = field.get(null);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "stopWatchDog, get object occur error:" + Log.getStackTraceString(e));
            return;
        }
        //try to set thread of Daemon object to null
        try {
            // The thread field and stop method are declared on the superclass, and
            // getDeclaredField/getDeclaredMethod on the subclass do not see superclass members.
            Class<?> superClass = clazz.getSuperclass();
            Field field = superClass.getDeclaredField("thread");
            field.setAccessible(true);
            field.set(object, null);

        }
        //try to stop Daemon object
        catch (Throwable e) {
            PushLog.inst().log(TAG + "stopWatchDog, set null occur error:" + Log.getStackTraceString(e));
            try {
                // This fallback is reached only when clearing the thread field threw; a failure
                // here is logged and nothing further is tried.
                Class<?> superClass = clazz.getSuperclass();
                Method daemonMethod = superClass.getDeclaredMethod("stop");
                daemonMethod.setAccessible(true);
                daemonMethod.invoke(object);
            } catch (Throwable e1) {
                PushLog.inst().log(TAG + "stopWatchDog, stop occur error:" + Log.getStackTraceString(e1));
            }
        }
    }
}
