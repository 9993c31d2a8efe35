/*
 * The four event callbacks share one shape: message id, raw payload bytes, channel type and
 * context, followed by either extras or a notification id. parseNotification takes the click
 * intent and returns a boolean.
 */
package app.pushsdk.api.config;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/** Receives the push events and click intents that no push style handles. */
public interface NotificationProcessor {
    boolean parseNotification(Intent intent);

    void onPushMessageReceived(long msgId, byte[] payload, String channelType, Context context, Map<String, String> extras);

    void onNotificationArrived(long msgId, byte[] payload, String channelType, Context context, int notificationId);

    void onNotificationClicked(long msgId, byte[] payload, String channelType, Context context, int notificationId);

    /**
     * The token arrives both as text and as bytes, together with a success flag.
     */
    void onTokenReceived(String token, byte[] tokenBytes, boolean isSuccess, Context context);
}
