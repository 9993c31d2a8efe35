/*
 * Decides when a notification is posted while its images load. Each load callback calls
 * addComplate, and once the count reaches maxImgCount the stored notification is posted at once.
 * showNotificationDelay can also schedule a fallback post on the main thread. delayNotificationMap
 * holds the pending notification per id, so whichever path runs first posts it and the other finds
 * nothing left.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.NotificationUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHandler {
    public static final String TAG = "NotificationHandler";
    /**
     * Counts finished loads, successful or not. Only the call that makes it equal maxImgCount
     * posts, so a maxImgCount of 0 never posts here, and calls past the limit do nothing.
     */
    public AtomicInteger complateCount = new AtomicInteger();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ConcurrentHashMap<Integer,Notification> delayNotificationMap = new ConcurrentHashMap<>();

    public int notificationId;
    public int maxImgCount;
    public Notification notification;
    public Context context;

    public NotificationHandler(Context context,int maxImgCount, int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.maxImgCount = maxImgCount;
        this.notification = notification;
        this.context = context;
    }

    public void addComplate(boolean isSuccess,String url,String tag){
        int count = complateCount.incrementAndGet();
        PushLog.inst().log(TAG+"//addComplate(),count="+count+",maxImgCount="+maxImgCount+",url="+url+",issuccess="+isSuccess);
        if(count == maxImgCount){
            showNotificationDelay(notificationId, notification, 0L, true,tag);
        }
    }

    public void showNotificationDelay(final int notificationId, final Notification notification, long delayMillis, boolean isImageLoadComplate,String tag){
        PushLog.inst().log(TAG+"//showNotificationDelay//notificationId="+notificationId+",delayMillis="+delayMillis+",showCurrent = "+isImageLoadComplate);
        // The immediate path removes any pending entry, so a delayed Runnable already queued for
        // this id finds null and skips. Example: with a 3000 ms fallback and both of two images
        // loaded at 1 s, the notification posts at 1 s and the 3 s Runnable does nothing.
        if(isImageLoadComplate){
            NotificationUtil.cancleNotification(context, notificationId);
            delayNotificationMap.remove(notificationId);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId, notification);
        }else {
            PushLog.inst().log(TAG+"//containsKey="+delayNotificationMap.containsKey(notificationId));
            // While a delayed post is pending for this id, further delayed requests are ignored;
            // the first notification and delay stand.
            if(!delayNotificationMap.containsKey(notificationId)){
                delayNotificationMap.put(notificationId,notification);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Notification temp = delayNotificationMap.remove(notificationId);
                            if(temp != null){
                                PushLog.inst().log(TAG+"//showNotificationDelay//run()=show,notificationId = "+notificationId );
                                NotificationUtil.cancleNotification(context, notificationId);
                                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.notify(notificationId, temp);
                            }
                        } catch (Throwable throwable) {
                            PushLog.inst().log(TAG+",showNotificationDelay,erro="+throwable);
                        }
                    }
                },delayMillis);
            }
        }
    }
}
