/*
 * Decides what happens to a screen push that arrives in a push payload, keeps at most one pending
 * message in the cache, and reports shows, clicks and closes. handleScreenPush parses the
 * payload's screenPush object and stamps it with ids and a receive time. By showType and lock or
 * connection state, it either starts ScreenPushActivity on the UI task or caches the message on a
 * background task. showCachedPushMsg later reads the cached message back, starts the activity and
 * blanks the cache. Almost every helper reads PushDelegate.context and returns early or does
 * nothing when it is null.
 */
package com.midaza.push.lockscreen

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import app.cache.CacheManager
import app.push.delegate.PushDelegate
import app.stats.StatisticsDispatcher
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melvirex.vfly.bean.ScreenPushMsg
import com.yy.pushsvc.BasePush
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

private const val TAG = "ScreenPushMsgUtils"
private const val SCREEN_PUSH_MSG_KEY = "scr_push_msg"
const val CLOSE_EVENT = "ScreenPushClose"

/**
 * Returns false when PushDelegate.context or the screenPush object is missing. Once parsing
 * succeeds it returns true, even when showType is neither 1 nor 2 and nothing is shown or cached.
 */
fun handleScreenPush(
    context: Context?,
    channelType: String?,
    msgId: Long,
    data: JsonObject?
): Boolean {
    val screenPushStr = data?.get("screenPush")?.asJsonObject
    KLog.i(TAG, "whs screenPushStr = $screenPushStr")
    if (PushDelegate.context == null) return false
    if (screenPushStr == null) return false

    val mKeyguardManager =
        PushDelegate.context?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    // This label is only logged below; it counts the device as locked when the keyguard is locked
    // or the screen is off.
    var pushType =
        if (mKeyguardManager.isKeyguardLocked || !isScreenOn()) "锁屏了" else "屏幕亮着的"
    KLog.i(TAG, "whs text: $pushType")

    val pushMsg = Gson().fromJson(screenPushStr, ScreenPushMsg::class.java)

    // pushId stays 0 when the payload has no pushId field.
    var pushId = 0L
    if (data != null) {
        val pushIdJsonElement = data.get("pushId")
        if (pushIdJsonElement != null) {
            pushId = pushIdJsonElement.asLong
        }
    }

    pushMsg?.msgId = msgId
    pushMsg?.pushId = pushId
    pushMsg?.channelType = channelType

    // elapsedRealtime counts from boot, so receivedTime is only comparable with values taken
    // during the same boot.
    pushMsg?.receivedTime = SystemClock.elapsedRealtime()

    // With showType 1, the else branch starts the activity at once whenever the keyguard is locked
    // or the screen is off.
    if (pushMsg?.showType == 1) {
        // Screen is on and unlocked: keep the message for later
        if (!mKeyguardManager.isKeyguardLocked && isScreenOn()) {
            heavy {
                cachePushMsg(pushMsg)
            }.runOn(CoroutinesTask.BG).run()
        } else {
            KLog.i(TAG, "whs 锁屏了 ")
            startScreenPushActivity(context, pushMsg)
        }
    } else if (pushMsg?.showType == 2) {
        // With showType 2, the activity starts only when PushDelegate.status reports a connection;
        // a null status counts as not connected and the message is cached instead.
        if (PushDelegate.status?.isConnected == true) {
            startScreenPushActivity(context, pushMsg)
        } else {
            heavy {
                cachePushMsg(pushMsg)
            }.runOn(CoroutinesTask.BG).run()
        }
    }

    return true
}

/**
 * The start is posted to the UI task; a null context skips it silently.
 */
fun startScreenPushActivity(context: Context?, pushMsg: ScreenPushMsg) {
    heavy {
        if (context != null) {
            KLog.i(TAG, "whs ScreenPushActivity.start")
            ScreenPushActivity.start(context, pushMsg)
        }
    }.runOn(CoroutinesTask.UI).run()
}

/**
 * Only messages not yet marked showed are stored. Because one key holds the message, a newer
 * message replaces any earlier one.
 */
fun cachePushMsg(pushMsg: ScreenPushMsg) {
    val context = PushDelegate.context
    if (!pushMsg.showed && context != null) {
        CacheManager.getInstance(context.applicationContext)
            .putString(SCREEN_PUSH_MSG_KEY, Gson().toJson(pushMsg))
    }
}

fun getCachedPushMsg(): ScreenPushMsg? {
    val context = PushDelegate.context
    if (context != null) {
        val pushMsgJson: String? =
            CacheManager.getInstance(context).getString(SCREEN_PUSH_MSG_KEY, null)
        // A missing or empty string, including the blank written by clearCachedPushMsg, yields
        // null. Unparsable JSON is printed and also yields null.
        if (!TextUtils.isEmpty(pushMsgJson)) {
            try {
                return Gson().fromJson(pushMsgJson, ScreenPushMsg::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    return null
}

fun showCachedPushMsg(context: Context?) {
    if (context != null) {
        heavy {
            // The cache is read on a background task and the activity start is posted to the UI
            // task. The cache is then cleared right after the start is posted.
            val pushMsg: ScreenPushMsg? = getCachedPushMsg()
            KLog.i(TAG, "pushMsg = $pushMsg")
            if (pushMsg != null) {
                heavy {
                    ScreenPushActivity.start(context, pushMsg)
                }.runOn(CoroutinesTask.UI).run()
                clearCachedPushMsg()
            }
        }.runOn(CoroutinesTask.BG).run()
    }
}

fun clearCachedPushMsg() {
    val context = PushDelegate.context ?: return
    // Writes an empty string rather than removing the key; getCachedPushMsg treats that as no
    // message.
    CacheManager.getInstance(context).putString(SCREEN_PUSH_MSG_KEY, "")
}

//判断屏幕是否点亮
fun isScreenOn(): Boolean {
    val context = PushDelegate.context
    if (context != null) {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // API 20 and later use isInteractive; older versions use the isScreenOn method.
        val isScreenOn: Boolean = if (Build.VERSION.SDK_INT >= 20) {
            pm.isInteractive
        } else {
            pm.isScreenOn
        }

        KLog.i(TAG, "whs isSreenOn: $isScreenOn")
        return isScreenOn
    }
    return false
}

fun reportPushClick(pushMsg: ScreenPushMsg?) {
    KLog.i(TAG, "screen push reportEfoxPushMsgClick channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}")
    val context = PushDelegate.context ?: return
    // The upload runs unless mode is 1, while notifyClicked and notifyShown call the handler
    // unless mode is 0. So mode 0 only uploads, mode 1 only notifies, and any other mode does
    // both.
    if (PushDelegate.mode != 1) {
        BasePush.getInstance().uploadClickEvtToHiido(
            context,
            pushMsg?.channelType,
            pushMsg?.msgId ?: 0,
            pushMsg?.pushId ?: 0
        )
    }
}

fun reportPushShow(pushMsg: ScreenPushMsg?) {
    KLog.i(TAG, "screen push reportEfoxPushMsgShow channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}")
    val context = PushDelegate.context ?: return
    // A null message or missing ids are sent as 0, e.g. msgId null becomes 0.
    if (PushDelegate.mode != 1) {
        BasePush.getInstance().uploadNotificationShowEvtToHiido(
            context,
            pushMsg?.channelType,
            pushMsg?.msgId ?: 0,
            pushMsg?.pushId ?: 0,
            false
        )
    }
}


fun reportPushClose(pushMsg: ScreenPushMsg?) {
    if (pushMsg == null) {
        return
    }
    // Ids become decimal strings, e.g. msgId 42 becomes "42"; a null channelType becomes an empty
    // string.
    val params = hashMapOf<String, String>()
    params["msgId"] = pushMsg.msgId.toString()
    params["pushId"] = pushMsg.pushId.toString()
    params["channelType"] = pushMsg.channelType ?: ""
    StatisticsDispatcher.getInstance().logEventWithParams(
        CLOSE_EVENT,
        "",
        params
    )
}

fun notifyClicked(pushMsg: ScreenPushMsg?) {
    if (PushDelegate.mode != 0) {
        PushDelegate.getPushMessageHandler()?.onScreenPushClick(pushMsg)
    }
}

fun notifyShown(pushMsg: ScreenPushMsg?) {
    if (PushDelegate.mode != 0) {
        PushDelegate.getPushMessageHandler()?.onScreenPushShow(pushMsg)
    }
}

/**
 * These extension forms get distinct JVM names because each would otherwise have the same JVM
 * signature as the top-level function it wraps.
 */
@JvmName("showCachedPushMsgOf")
fun Context?.showCachedPushMsg() = showCachedPushMsg(this)

@JvmName("reportPushClickOf")
fun ScreenPushMsg?.reportPushClick() = reportPushClick(this)

@JvmName("reportPushCloseOf")
fun ScreenPushMsg?.reportPushClose() = reportPushClose(this)

@JvmName("notifyClickedOf")
fun ScreenPushMsg?.notifyClicked() = notifyClicked(this)
