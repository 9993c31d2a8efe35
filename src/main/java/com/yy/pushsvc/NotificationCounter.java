/*
 * Caps how many notifications stay shown by keeping their ids in a FIFO queue held by a lazily
 * created singleton. Adding an id when the queue already holds maxCount entries first cancels the
 * oldest one through NotificationUtil. onCancelNotification removes an id that was dismissed some
 * other way, so it no longer counts toward the cap.
 */
package com.yy.pushsvc;

import android.content.Context;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.NotificationUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

public class NotificationCounter {

    public static final int MAX_NOTIFICATION_COUNT = 3;
    public volatile static NotificationCounter instance;
    /**
     * Ids are kept as decimal strings, and removal matches on that same string form.
     */
    public ConcurrentLinkedQueue<String> notificationCache = new ConcurrentLinkedQueue<String>();
    public static final String TAG = "NotificationCounter";
    public int mMaxCount = MAX_NOTIFICATION_COUNT;

    public static NotificationCounter getInstance() {
        if (instance == null) {
            synchronized (NotificationCounter.class) {
                if (instance == null) {
                    instance = new NotificationCounter();
                }
            }
        }
        return instance;
    }

    /**
     * @param maxCount       默认 MAX_NOTIFICATION_COUNT
     */
    public void addNotificationCache(Context context, int notificationId, int maxCount) {
        try {
            // Zero or negative values fall back to mMaxCount, which is 3 unless reassigned.
            if (maxCount < 1) {
                maxCount = mMaxCount;
            }
            // Example with maxCount 3: queue [1,2,3] plus id 4 cancels 1 and leaves [2,3,4]. The
            // size must equal maxCount exactly, so a queue already longer than maxCount evicts
            // nothing.
            if (notificationCache.size() == maxCount) {
                NotificationUtil.cancleNotification(context, Integer.valueOf(notificationCache.poll()));
            }
            notificationCache.add("" + notificationId);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",addNotificationCache,erro" + e);
        }
    }

    public void onCancelNotification(int notificationId) {
        try {
            notificationCache.remove("" + notificationId);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",addNotificationCache,erro" + e);
        }
    }

}
