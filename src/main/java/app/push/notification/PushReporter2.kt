/*
 * Routes push show, click and receive events either to the delegate's message handler or to
 * BasePush upload calls, depending on PushDelegate.getPushMode(). Handler callbacks fire when the
 * mode is not 0 and uploads when it is not 1, so any other mode value reaches both.
 */
package app.push.notification

import android.annotation.SuppressLint

import app.push.delegate.PushDelegate

import com.melvirex.vfly.bean.PushMessage
import com.yy.pushsvc.BasePush

import tv.athena.klog.api.KLog

object PushReporter2 {
    @JvmStatic
    @SuppressLint("CheckResult")
    fun reportPushShown(pushMessage: PushMessage) {
        if (PushDelegate.getPushMode() != 0) {
            // A null handler means the event is dropped silently.
            PushDelegate.getPushMessageHandler()?.onPushShown(pushMessage)
        }
    }

    val TAG = "reportPushStatus"

    @JvmStatic
    fun reportEfoxClick(pushMsg: PushMessage) {
        KLog.i(
            TAG,
            "reportEfoxPushMsgClick channelType: ${pushMsg.channelType}, msgId: ${pushMsg.msgId}, pushId: ${pushMsg.pushId}"
        )
        // The log line is written in every mode; only the upload depends on the mode.
        if (PushDelegate.getPushMode() != 1) {
            BasePush.getInstance().uploadClickEvtToHiido(
                PushDelegate.getContext(),
                pushMsg.channelType,
                pushMsg.msgId,
                pushMsg.pushId
            )
        }
    }

    @JvmStatic
    fun reportEfoxShow(pushMsg: PushMessage) {
        KLog.i(
            TAG,
            "reportEfoxPushMsgShow channelType: ${pushMsg.channelType}, msgId: ${pushMsg.msgId}, pushId: ${pushMsg.pushId}"
        )
        if (PushDelegate.getPushMode() != 1) {
            BasePush.getInstance().uploadNotificationShowEvtToHiido(
                PushDelegate.getContext(),
                pushMsg.channelType,
                pushMsg.msgId,
                pushMsg.pushId,
                false
            )
        }
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun reportPushReceived(pushMessage: PushMessage) {
        if (PushDelegate.getPushMode() != 0) {
            // Forwards to the handler's onPushClick, not a separate received callback, whenever
            // the mode is not 0.
            PushDelegate.getPushMessageHandler()?.onPushClick(pushMessage)
        }
    }
}
