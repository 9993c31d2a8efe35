/*
 * Holds one shared list of compatibility handlers (WebView directory, notification channel,
 * finalizer watchdog) and runs them in that order when fixed is called. Each handler runs inside
 * its own try block. A Throwable from one handler is logged through PushLog, and the handlers
 * after it still run.
 */
package com.yy.pushsvc.adaptor;

import android.content.Context;
import android.util.Log;

import com.yy.pushsvc.core.log.PushLog;

import java.util.ArrayList;
import java.util.List;

public class FixHandleManager {

    public static FixHandleManager instance;
    public List<IFixHandler> fixHandlers;

    public FixHandleManager(Context context) {
        fixHandlers = new ArrayList<>();
        fixHandlers.add(new FixAndroidPWebViewHandler(context));
        fixHandlers.add(new FixCreateNotificationIdHandler(context));
        fixHandlers.add(new FixTimeoutExcectionHandler());

    }

    /**
     * The instance is created on the first call with that call's context; later calls return the
     * same instance and ignore their argument.
     */
    public static FixHandleManager getInstance(Context context) {
        if (instance == null) {
            instance = new FixHandleManager(context);
        }
        return instance;
    }

    public void fixed() {
        for (IFixHandler fixHandler : fixHandlers) {
            try {
                fixHandler.fixed();
            } catch (Throwable e) {
                PushLog.inst().log("FixHandleManager exception:" + Log.getStackTraceString(e));
            }
        }
    }
}
