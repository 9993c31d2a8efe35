/*
 * Builds the explicit Intent that opens EFoxCustomNotificationClickActivity when a notification is
 * tapped. It packs a rewritten copy of the push payload, plus the message id, push id, channel
 * type and notification id, as extras under the keys declared here.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.pushsvc.activity.EFoxCustomNotificationClickActivity;
import com.yy.pushsvc.core.log.PushLog;

import org.json.JSONObject;

public class ClickIntentUtil {
    public static final String TAG = "ClickIntentUtil";

    public static final String NOTIFICATION_ID = "notificationId";
    public static final String PAYLOAD = "payload";
    public static final String MSG_ID = "msgId";
    public static final String PUSHI_D = "pushId";
    public static final String CHANNEL_TYPE = "channelType";
    public static final String YYPUSH_SKIPLINK = "yypushskiplink";

    public static Intent getLuluboxIntent(Context context,String payload, String url, String pushId, int notificationId,long msgId,String channelType) {
        Intent clickIntent = null;
        try{
            // The Intent is created before the payload is parsed, so a payload that fails to parse
            // yields an Intent with no extras rather than null.
            clickIntent = new Intent(context, EFoxCustomNotificationClickActivity.class);
            JSONObject jsonObject = new JSONObject(payload);
            jsonObject.put("push_style","efox");
            jsonObject.put("yypushskiplink",url);
            // Both custom-data keys are dropped, so they are not carried in the click Intent's
            // payload string.
            jsonObject.remove("yycustompushdata");
            jsonObject.remove("yycustompushlargedata");
            clickIntent.putExtra(PAYLOAD,jsonObject.toString());
            clickIntent.putExtra(MSG_ID,msgId);
            clickIntent.putExtra(PUSHI_D,pushId);
            clickIntent.putExtra(CHANNEL_TYPE,channelType);
            clickIntent.putExtra(NOTIFICATION_ID,notificationId);
        }catch (Throwable throwable){
            PushLog.inst().log(TAG+"getLuluboxIntent " + Log.getStackTraceString(throwable));
        }
        return clickIntent;
    }

}
