/*
 * Posts push messages as system notifications and keeps the launcher badge count. init must run
 * first: it stores the application context and registers this object with the callback manager and
 * a TemplateIntercept with the message dispatcher. dealWithTemplateNotification reads a message
 * from an Intent's payload bytes, and showDefaultNotification reads one from a NotifyInfo. Both
 * pick a title and a text and pass them to show. show posts the notification with a click
 * broadcast from getClassIntent, then raises the badge when the config enables it.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.yy.pushsvc.bridge.ITemplateManager;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotifyInfo;
import com.yy.pushsvc.receiver.NotificationClickReceiver;
import com.yy.pushsvc.template.CustomMsgHandler;
import com.yy.pushsvc.util.NotificationUtil;

import org.json.JSONObject;

import android.os.Bundle;

/**
 * Shows the service's template (custom) notifications and the plain ones, and keeps the launcher
 * badge count.
 */
public class TemplateManager implements ITemplateManager {
    public static final String TAG = "TemplateManager";
    /**
     * show creates this channel again on every call from Android O on; re-creating an existing id
     * never changes its importance.
     */
    private static final String CHANNEL_ID = "yypush_default";
    private static final TemplateManager INSTANCE = new TemplateManager();

    private TemplateConfig config = new TemplateConfig();
    /**
     * The application context from init; it is null before init, and the badge and IM methods test
     * for that.
     */
    private Context context;

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        YYPushCallBackManager.getInstance().setTemplateManager(this);
        YYPushMsgDispacher.getInstance().add(new TemplateIntercept());
        // Takes the Efox appid from the config set at this moment, so a setConfig after init never
        // reaches this call.
        PushNotModleUtil.getInstance().init(this.context, config.getEfoxAppid());
    }

    public TemplateConfig getConfig() {
        return config;
    }

    public void setConfig(TemplateConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public int addBadgeCount(int count) {
        // Before init this returns -1 and does nothing; otherwise it passes the count on unchecked
        // and returns 0. reduceBadgeCount and clearBadgeCount follow the same rule.
        if (context == null) {
            return -1;
        }
        BadgeUtil.addBadge(context, count);
        return 0;
    }

    public int reduceBadgeCount(int count) {
        if (context == null) {
            return -1;
        }
        BadgeUtil.reduceBadgeCount(context, count);
        return 0;
    }

    public int clearBadgeCount() {
        if (context == null) {
            return -1;
        }
        BadgeUtil.clearCount(context);
        return 0;
    }

    /**
     * The payload extra is JSON stored as bytes and decoded with the default charset. A missing
     * extra, bad JSON or any other throw all give null, so callers only test for null.
     */
    private static JSONObject payloadOf(Intent intent) {
        try {
            byte[] payload = intent.getByteArrayExtra("payload");
            return payload == null ? null : new JSONObject(new String(payload));
        } catch (Throwable e) {
            return null;
        }
    }

    /** A template message carries its own view data. */
    public boolean isTemplateNotification(Intent intent) {
        JSONObject payload = payloadOf(intent);
        return payload != null && (payload.has("yycustompushdata") || payload.has("yycustompushlargetype"));
    }

    public boolean dealWithTemplateNotification(Context context, Intent intent) {
        JSONObject payload = payloadOf(intent);
        if (payload == null) {
            return false;
        }
        JSONObject custom = payload.optJSONObject("yycustompushdata");
        // A title inside yycustompushdata wins even when empty. For example,
        // {"title":"A","yycustompushdata":{"title":""}} gives an empty title, while
        // {"title":"A","yycustompushdata":{}} gives "A".
        String title = custom != null ? custom.optString("title", payload.optString("title")) : payload.optString("title");
        // The text follows the same rule using desc alone; unlike showDefaultNotification, it
        // never tries a text key.
        String text = custom != null ? custom.optString("desc", payload.optString("desc")) : payload.optString("desc");
        // A missing MsgID or PushID extra becomes 0 and still flows on into the notification id
        // and the click intent.
        long msgId = intent.getLongExtra("MsgID", 0L);
        long pushId = intent.getLongExtra("PushID", 0L);
        String channelType = intent.getStringExtra("ChannelType");
        return show(context, payload, title, text, msgId, pushId, channelType);
    }

    @Override
    public void showDefaultNotification(Context context, NotifyInfo info) {
        try {
            // Any throw, such as from a payload that is not a JSON object, is logged, and nothing
            // is shown.
            JSONObject payload = new JSONObject(info.payload);
            // desc wins whenever it is present, even if empty: {"text":"B"} shows B, but
            // {"desc":"","text":"B"} shows an empty text.
            show(context, payload, payload.optString("title"), payload.optString("desc", payload.optString("text")),
                    info.msgId, info.pushId, info.channelType);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ".showDefaultNotification, erro=" + e);
        }
    }

    private boolean show(Context context, JSONObject payload, String title, String text, long msgId, long pushId, String channelType) {
        // Either a title or a text is enough; with both empty, nothing is posted and false is
        // returned.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_HIGH));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // One id serves as both the notification id and the PendingIntent request code. A
            // later message with the same id therefore replaces both the notification and its
            // click extras.
            int notificationId = NotificationUtil.createNotificationId(msgId);
            Intent click = getClassIntent(payload, notificationId, msgId, channelType);
            // Replaces the pushId that getClassIntent read from the payload with this call's
            // pushId as decimal text, for example "0" when none was given.
            click.putExtra(ClickIntentUtil.PUSHI_D, String.valueOf(pushId));
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code. FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
            PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setSmallIcon(config.getSmallIconResourceId())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(pi);
            manager.notify(notificationId, builder.build());
            // The badge is raised only after notify returns, by the amount the config's listener
            // reads from this payload.
            if (config.isEnableBadge()) {
                addBadgeCount(config.getBadgeCountListener().getBadgeCount(payload));
            }
            return true;
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ".show, erro=" + e);
            return false;
        }
    }

    /** The broadcast a click on a message's notification sends to NotificationClickReceiver. */
    public Intent getClassIntent(JSONObject payload, int notificationId, long msgId, String channelType) {
        // Builds the Intent with the context stored by init, not with the context passed to show.
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        if (context != null) {
            intent.setPackage(context.getPackageName());
        }
        // The payload travels as JSON text. pushId is read from its "pushId" key and is an empty
        // string when that key is absent.
        intent.putExtra(ClickIntentUtil.PAYLOAD, payload.toString());
        intent.putExtra(ClickIntentUtil.MSG_ID, msgId);
        intent.putExtra(ClickIntentUtil.PUSHI_D, payload.optString("pushId"));
        intent.putExtra(ClickIntentUtil.CHANNEL_TYPE, channelType);
        intent.putExtra(ClickIntentUtil.NOTIFICATION_ID, notificationId);
        return intent;
    }

    /** An IM message handed in by the app goes out as the service's own message broadcast. */
    public void dealWithCustomImMsg(String channel, long msgid, String payload, int pushShow, int unReadMsgCount) {
        if (context == null) {
            return;
        }
        // msgid travels under the key "uid" and pushShow under "priority"; each call gets a new
        // CustomMsgHandler.
        Bundle data = new Bundle();
        data.putString("payload", payload);
        data.putLong("uid", msgid);
        data.putInt("priority", pushShow);
        new CustomMsgHandler(context).showNotification(data);
    }
}
