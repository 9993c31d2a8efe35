/*
 * Implements NotificationProcessor with callbacks that only log their own name under LOG_TAG. None
 * of them reads the message id, payload, channel type, context, extras or notification id.
 * parseNotification answers false for every intent.
 */
package app.push2

import android.content.Context
import android.content.Intent
import app.pushsdk.api.config.NotificationProcessor
import tv.athena.klog.api.KLog

class DefaultNotificationProcessor : NotificationProcessor {
    override fun parseNotification(intent: Intent): Boolean {
        KLog.i(LOG_TAG, "parseNotification")
        return false
    }

    override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, extras: MutableMap<String, String>?) {
        KLog.i(LOG_TAG, "onPushMessageReceived")
    }

    override fun onNotificationArrived(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, notificationId: Int) {
        KLog.i(LOG_TAG, "onNotificationArrived")
    }

    override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, notificationId: Int) {
        KLog.i(LOG_TAG, "onNotificationClicked")
    }

    override fun onTokenReceived(token: String?, tokenBytes: ByteArray?, isSuccess: Boolean, context: Context?) {
        KLog.i(LOG_TAG, "onTokenReceived")
    }

    companion object {
        /**
         * Every log line above shares this tag, so filtering on it shows the order in which the
         * callbacks fire.
         */
        private const val LOG_TAG = "PushDefaultProcessorConfig"
    }
}
