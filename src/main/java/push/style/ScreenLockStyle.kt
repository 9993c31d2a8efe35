/*
 * Hands lock-screen pushes to handleScreenPush on devices at or below Android P and ignores them
 * on newer versions. Taps are only counted in statistics, and intents are never handled.
 */
package push.style

import android.content.Context
import android.content.Intent
import android.os.Build
import app.stats.StatisticsDispatcher
import com.google.gson.JsonParser
import com.midaza.push.lockscreen.handleScreenPush
import tv.athena.klog.api.KLog

class ScreenLockStyle : DefaultPushCallback() {

    @JvmField
    val tag = "ScreenLockStyle"

    override fun onPushMessageReceived(
        pushId: Long,
        msgBody: ByteArray?,
        extra: String?,
        context: Context?,
        extras: MutableMap<String, String>?
    ) {
        KLog.i(tag, "android >10:" + (Build.VERSION.SDK_INT > Build.VERSION_CODES.P))
        // Above API 28 the message is dropped after the log. A body that is not a JSON object
        // still reaches handleScreenPush, with null JSON.
        if (msgBody != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            val msgBodyStr = String(msgBody)
            val pushJsonObject = try {
                JsonParser().parse(msgBodyStr).asJsonObject
            } catch (e: Exception) {
                null
            }
            handleScreenPush(context, extra, pushId, pushJsonObject)
        }

    }

    override fun onNotificationClicked(
        pushId: Long,
        msgBody: ByteArray?,
        extra: String?,
        context: Context?,
        notificationId: Int
    ) {
        StatisticsDispatcher.getInstance().logKeyValue("OnNotificationClicked", "ScreenLockStyle")
    }

    override fun handleIntent(intent: Intent): Boolean {
        // Returning false tells the caller that this style does not handle the intent.
        return false
    }
}
