/*
 * Deprecated broadcast receiver run when a notification is tapped, acting only on intents that
 * carry a payload extra. It parses the push id, clears the notification from the counter, the
 * repush state, the grouping and the status bar, then collapses the status bar. It then dispatches
 * a NotificationClicked event: IM-channel clicks are re-broadcast with their fields as they are,
 * while other channels get payload, msgid and pushid wrapped in a JSON object.
 */
package com.yy.pushsvc.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yy.pushsvc.NotificationCounter;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.grouping.GroupingManager;
import com.yy.pushsvc.model.NotificationDispatcher;
import com.yy.pushsvc.repush.RepushManager;
import com.yy.pushsvc.util.NotificationUtil;

import org.json.JSONObject;

@Deprecated
public class NotificationClickReceiver extends BroadcastReceiver {

    public static final String TAG = "NotificationClickReceiver";
    public static final String NOTIFICATION_TYPE = "notification_type";

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if(intent.hasExtra("payload")) {
                long msgId = intent.getLongExtra("msgId", 0);
                String sPushId = intent.getStringExtra("pushId");
                String channelType = intent.getStringExtra("channelType");
                int notificationId = intent.getIntExtra("notificationId", 0);
                String payload = intent.getStringExtra("payload");
                // Defaults to 1 when the sender set no notification type.
                int notificationType = intent.getIntExtra(NOTIFICATION_TYPE, 1);

                // pushId stays 0 when the extra is absent, empty or not a valid long such as
                // "abc". A parse failure is logged and the click is still handled.
                long pushId = 0;
                if (!TextUtils.isEmpty(sPushId)) {
                    try {
                        pushId = Long.valueOf(sPushId);
                    } catch (Throwable e) {
                        PushLog.inst().log(TAG + ".onCreate, exception:" + e);
                    }
                }

                // The counter is keyed by an id derived from msgId, whereas the grouping entry and
                // the shown notification are addressed by the notificationId extra.
                int realNotificationId = NotificationUtil.createNotificationId(msgId);
                NotificationCounter.getInstance().onCancelNotification(realNotificationId);
                RepushManager.getInstance().removeAll();
                GroupingManager.removePush("" + notificationId);
                NotificationUtil.cancleNotification(context, notificationId);
                NotificationUtil.collapseStatusBar(context);

                // The match is case-sensitive, so "im" or a null channelType goes to the JSON
                // branch.
                if ("IM".equals(channelType)) {
                    NotificationDispatcher.sendBroadcast(context, "NotificationClicked", channelType,
                        msgId, payload, pushId, notificationType);
                } else {
                    // With a null payload, JSONObject.put removes the name, so the object then
                    // holds only msgid and pushid.
                    JSONObject js = new JSONObject();
                    js.put("payload", payload);
                    js.put("msgid", msgId);
                    js.put("pushid", pushId);

                    NotificationDispatcher.dispatchNotification(context, "NotificationClicked", channelType, js, notificationType);
                }
            }
        } catch (Throwable t) {
            // JSON errors and any dispatch failure end up here and are only logged.
            PushLog.inst().log(TAG + ".onCreate, exception:" + t);
        }
    }

}
