/*
 * Checks the intent's extras in order: a payload string wins, then KEY_CHANNEL_TYPE together with
 * KEY_ACTION, then KEY_ACTION alone; the style objects are made once and reused.
 */
package push.dispatch

import android.content.Intent
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import push.style.CustomStylePushCallback
import push.style.FcmPushCallback
import push.style.IntentPushCallback
import push.style.MaterialPicStyle
import push.style.StylePushCallback

/**
 * Picks the push style for a notification's click intent: the push SDK's own notifications carry
 * a "payload" extra, the app's carry the PushMessage bundle, FCM's carry "action" alone.
 */
class PushRouteResolver {

    private val style = StylePushCallback()
    private val customStyle = CustomStylePushCallback()
    private val appNotification = MaterialPicStyle()
    private val fcm = FcmPushCallback()

    fun getHandler(intent: Intent): IntentPushCallback? {
        val payload = intent.getStringExtra("payload")
        return when {
            payload != null -> {
                // A payload that is not a JSON object, or that has no skip-link field, falls back
                // to customStyle rather than to null.
                val hasSkipLink = try {
                    JsonParser.parseString(payload).asJsonObject.has(PushMessage.KEY_YYPUSH_SKIPLINK)
                } catch (e: Exception) {
                    false
                }
                if (hasSkipLink) style else customStyle
            }
            // This branch needs both extras; an intent that carries only the action goes to FCM's
            // handler in the next branch.
            intent.hasExtra(PushMessage.KEY_CHANNEL_TYPE) && intent.hasExtra(PushMessage.KEY_ACTION) -> appNotification
            intent.hasExtra(PushMessage.KEY_ACTION) -> fcm
            else -> null
        }
    }
}
