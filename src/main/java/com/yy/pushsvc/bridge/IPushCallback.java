/*
 * One listener covers the whole push flow: bind and unbind results, notifications arriving, being
 * cancelled or clicked, raw messages, batches of unread messages, and tokens. Message bodies and
 * tokens arrive as raw bytes, together with their channel type and the Context to act in.
 */
package com.yy.pushsvc.bridge;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;

/** What the push service tells the app. */
public interface IPushCallback {
    void onAppBindRes(int result, String account, Context context);

    void onAppUnbindRes(int result, String account, Context context);

    void onNotificationArrived(long msgID, byte[] msgBody, String channelType, Context context, int efoxType);

    void onNotificationCancel(long msgId, byte[] msgBody, String channelType, Context context);

    void onNotificationClicked(long msgId, byte[] msgBody, String channelType, Context context, int efoxType);

    void onPushMessageReceived(long msgId, byte[] msgBody, String channelType, Context context, Map<String, String> msgData);

    void onPushUnreadMsgReceived(Context context, String channelType, JSONArray unreadMsgs);

    void onTokenReceived(String type, byte[] token, boolean isThirdToken, Context context);
}
