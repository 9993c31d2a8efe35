/*
 * Parses the payload once and returns the first style whose marker field is present, checking in a
 * fixed order; the style objects are created once per processor and shared by every call.
 */
package push.dispatch

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import push.style.CustomStylePushCallback
import push.style.IntentPushCallback
import push.style.MaterialPicStyle
import push.style.MaterialProfileStyle
import push.style.PushLogCallback
import push.style.ScreenLockStyle
import push.style.StylePushCallback

/**
 * Picks the push style for a message payload (JSON) by the field that style reads; null for a
 * payload that is not JSON or that no style reads.
 */
class PayloadProcessor {

    private val screenLock = ScreenLockStyle()
    private val materialPic = MaterialPicStyle()
    private val materialProfile = MaterialProfileStyle()
    private val pushLog = PushLogCallback()
    private val style = StylePushCallback()
    private val customStyle = CustomStylePushCallback()

    fun getHandler(payload: String): IntentPushCallback? {
        val json: JsonObject = try {
            // asJsonObject throws for arrays and primitives, so those end in null just as
            // malformed text does.
            JsonParser.parseString(payload).asJsonObject
        } catch (e: Exception) {
            return null
        }
        return when {
            // The order decides ties: a payload with both pic_url and start_time goes to
            // materialProfile, never to pushLog.
            json.has("screenPush") -> screenLock
            json.has("material_pic") -> materialPic
            json.has("pic_url") -> materialProfile
            json.has("start_time") -> pushLog
            json.has("yypushskiplink") -> style
            json.has("action") -> customStyle
            else -> null
        }
    }
}
