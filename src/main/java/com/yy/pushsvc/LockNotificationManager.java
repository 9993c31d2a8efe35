/*
 * Keeps one process-wide instance that, after init, shows pending lock-screen entries each time
 * the screen turns off. init adds a LockIntercept to the message dispatcher and a screen listener
 * to ScreenChangeReceiver. On screen-off, a pool task reads the stored LockInfo list through
 * FackDBHelper and hands it to showNotification. showNotification launches LockActivity only when
 * mEnable is set and the list is non-empty, then clears the stored entries.
 */
package com.yy.pushsvc;

import android.content.Context;

import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.locknotification.FackDBHelper;
import com.yy.pushsvc.locknotification.LockActivity;
import com.yy.pushsvc.locknotification.LockIntercept;
import com.yy.pushsvc.receiver.ScreenChangeReceiver;

import java.util.ArrayList;

public class LockNotificationManager {

    public static final String TAG = "LockNotificationManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public volatile static LockNotificationManager instance;

    /**
     * Checked only in showNotification, so a disabled manager still reads the store on each
     * screen-off but leaves the entries in place.
     */
    public boolean mEnable;
    /**
     * Set at the end of init; any later init call returns before adding a second interceptor or
     * screen listener.
     */
    public boolean isInit = false;

    public static LockNotificationManager getInstance() {
        if (instance == null) {
            synchronized (LockNotificationManager.class) {
                if (instance == null) {
                    instance = new LockNotificationManager();
                }
            }
        }
        return instance;
    }

    public void init(final Context context) {
        if (isInit) {
            return;
        }
        YYPushMsgDispacher.getInstance().add(new LockIntercept());
        // Only screen-off has work to do; the screen-on and unlock callbacks are empty.
        ScreenChangeReceiver.getInstance().registerListener(new ScreenChangeReceiver.OnScreenChangeListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {

                // The database read runs on the push thread pool, not on the thread that delivers
                // the screen event.
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The read uses YYPushManager's stored context, while showNotification
                        // receives the context captured by init.
                        ArrayList<LockInfo> lockInfoEntities = FackDBHelper.getInstance(
                                YYPushManager.getInstance().getContext()).getLockInfos();
                        ArrayList<LockInfo> mLockInfoEntityList = new ArrayList<>();
                        if (lockInfoEntities != null && lockInfoEntities.size() > 0) {
                            // Copies the entries in reverse of the order getLockInfos returns; for
                            // example [a, b, c] becomes [c, b, a]. A null or empty result leaves
                            // an empty list, which showNotification ignores.
                            for (int i = lockInfoEntities.size() - 1; i >= 0; i--) {
                                mLockInfoEntityList.add(lockInfoEntities.get(i));
                            }
                        }
                        showNotification(context, mLockInfoEntityList);
                    }
                });
            }

            @Override
            public void onUnlockScreen() {

            }
        });
        isInit = true;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }


    public void showNotification(Context context, ArrayList<LockInfo> lockInfoEntityList) {


        PushLog.inst().log(TAG + ",context = " + context + ",entity=" + lockInfoEntityList);
        if (!mEnable || lockInfoEntityList == null || lockInfoEntityList.size() <= 0) {
            return;
        }

        LockActivity.startMyself(context, lockInfoEntityList);
        // Runs only after the activity has been started, so the same entries are not shown again
        // on the next screen-off.
        FackDBHelper.getInstance(context).removeAllLockInfos();
        return;
    }


}
