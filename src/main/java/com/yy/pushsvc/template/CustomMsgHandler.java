/*
 * Turns a message Bundle into a broadcast on the app's push receiver action, limited to the app's
 * own package. The broadcast carries the raw payload bytes, the message id, an IM channel type and
 * a priority.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.AppRuntimeUtil;

import org.json.JSONObject;

public class CustomMsgHandler {
    public Context mContext;
    public static final String TAG = "CustomMsgHandler";

    public CustomMsgHandler(Context context) {
        mContext = context;
    }

    public void showNotification(Bundle data) {
        try {
            String payloadJson = data.getString("payload");
            long msgId = data.getLong("uid");
            String uuid = data.getString("uuid");
            int delayTime = data.getInt("delayTime");
            // Priority defaults to 1 when the key is absent; uid defaults to 0 in the same case.
            int priority = data.getInt("priority",1);

            // Parsing acts as a check: a missing or non-object payload throws here and is only
            // logged, so nothing is broadcast. The notificationUid and notificationUUid keys added
            // next stay in this local object; the broadcast carries the original payloadJson
            // bytes.
            JSONObject jsonObject = new JSONObject(payloadJson);
            jsonObject.put("notificationUid", msgId);
            jsonObject.put("notificationUUid", uuid);
            Intent noticationIntent = new Intent(AppRuntimeUtil.getPushReceiverAction(mContext));
            noticationIntent.putExtra("ChannelType", "IM");
            noticationIntent.putExtra("payload", payloadJson.getBytes());
            noticationIntent.putExtra("MsgID", msgId);
            noticationIntent.putExtra("notification_priority",priority);
            noticationIntent.setPackage(mContext.getApplicationContext().getPackageName());
            mContext.sendBroadcast(noticationIntent);
            PushLog.inst().log(TAG + "- showNotification: uid=" + msgId);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- showNotification: " + Log.getStackTraceString(e));
        }
    }

}
