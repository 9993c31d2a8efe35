/*
 * Default IPushCallback whose methods log each event through PushLog with TAG and do nothing else;
 * subclasses override only the events they need. onPushUnreadMsgReceived goes further: it unpacks
 * a JSON array of unread messages and feeds each one to onPushMessageReceived. As a result, a
 * subclass that overrides onPushMessageReceived also receives unread messages.
 */
package com.yy.pushsvc.bridge;

import android.content.Context;
import android.util.Log;

import com.yy.pushsvc.core.log.PushLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsPushCallback implements IPushCallback {
    public static final String TAG = "AbsPushCallback";

    @Override
    public void onAppBindRes(int result, String account, Context context) {
        PushLog.inst().log(TAG + ",onAppBindRes,account=" + account);
    }

    @Override
    public void onAppUnbindRes(int result, String account, Context context) {
        PushLog.inst().log(TAG + ",onAppUnbindRes,account=" + account);
    }

    @Override
    public void onNotificationArrived(long msgID, byte[] msgBody, String channelType, Context context, int efoxType) {
        // new String(msgBody) decodes with the platform default charset; a null body throws
        // NullPointerException.
        PushLog.inst().log(TAG + ",onNotificationArrived,payload=" + new String(msgBody));
    }

    @Override
    public void onNotificationCancel(long msgId, byte[] msgBody, String channelType, Context context) {
        PushLog.inst().log(TAG + ",onNotificationCancel, msgid=" + msgId);
    }

    @Override
    public void onNotificationClicked(long msgId, byte[] msgBody, String channelType, Context context, int efoxType) {
        PushLog.inst().log(TAG + ",onNotificationClicked,payload=" + new String(msgBody));
    }

    @Override
    public void onPushMessageReceived(long msgId, byte[] msgBody, String channelType, Context context, Map<String, String> msgData) {
        PushLog.inst().log(TAG + ",onPushMessageReceived,msgBody=" + new String(msgBody));
    }

    @Override
    public void onPushUnreadMsgReceived(Context context, String channelType, JSONArray unreadMsgs) {
        // A null array throws here, before the loop runs.
        PushLog.inst().log(TAG + ",onPushUnreadMsgReceived,payload=" + unreadMsgs.toString());

        for (int i = 0; i < unreadMsgs.length(); i++) {
            try {
                // Each element must be a JSON object with a long "msgid", a string "payload" and a
                // long "pushid"; a missing key or wrong type throws and is caught for that element
                // only. E.g. if the second of three elements lacks "pushid", the first and third
                // are still delivered.
                JSONObject unreadMsg = (JSONObject) unreadMsgs.get(i);
                long msgid = unreadMsg.getLong("msgid");
                String content = unreadMsg.getString("payload");
                // The value is discarded; reading it only makes an element without a usable pushid
                // get skipped.
                unreadMsg.getLong("pushid");
                // The payload text is turned back into bytes with the default charset, and msgData
                // is always null for unread messages.
                onPushMessageReceived(msgid, content.getBytes(), channelType, context, null);
            } catch (Throwable e) {
                String errMsg = "onPushUnreadMsgReceived: " + Log.getStackTraceString(e);
            }
        }
    }

    @Override
    public void onTokenReceived(String type, byte[] token, boolean isThirdToken, Context context) {
        // The token bytes are decoded only to write the log line.
        PushLog.inst().log(TAG + ",onTokenReceived,type=" + type + ",token=" + new String(token));
    }
}
