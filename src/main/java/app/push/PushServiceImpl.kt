/*
 * Implements the push service by forwarding each call to the push manager, the notification
 * helper, the token cleaner or the cache. The annotation registers this class as the PushService
 * implementation. initPush hands the callback to PushDelegate before it initializes the manager,
 * so the delegate already holds the callback while initialization runs.
 */
package app.push

import android.content.Context
import android.content.Intent
import app.cache.CacheManager
import app.push.delegate.PushDelegate
import app.push.notification.PushNotificationHelper
import app.push.notification.TokenCleaner
import app.pushsdk.api.config.PushCallback2
import com.melvirex.vfly.PushService
import com.midaza.push.PushManager
import com.midaza.push.lockscreen.showCachedPushMsg
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = PushService::class)
class PushServiceImpl : PushService {

    override fun initPush(context: Context, callback: PushCallback2?) {
        PushDelegate.setDelegate(callback)
        PushManager.init2(context, callback)
    }

    override fun unBindAccount(userId: String?) {
        PushManager.unbindAccount(userId)
    }

    override fun reportTokenToVFly() {
        PushManager.reportTokenToVFly()
    }

    override fun bindAccount(uid: String) {
        PushManager.bindAccount2(uid)
    }

    override fun actionHasPushTag(action: String): Boolean {
        return PushNotificationHelper.isPushAction(action)
    }

    /**
     * Reads the cached token under the key pushToken, using PushDelegate's context. When no token
     * is cached, it returns the supplied default instead of null.
     */
    override fun getToken(): String? {
        return CacheManager.getInstance(PushDelegate.getContext())
            .getString("pushToken", "")
    }

    /**
     * Clears the stored token for each of ten named channels, one call per channel. A new channel
     * needs its own line here, or its token stays.
     */
    override fun clearToken() {
        TokenCleaner.clearChannel("FCM")
        TokenCleaner.clearChannel("Xiaomi")
        TokenCleaner.clearChannel("HUAWEI")
        TokenCleaner.clearChannel("Meizu")
        TokenCleaner.clearChannel("vivo")
        TokenCleaner.clearChannel("OPPO")
        TokenCleaner.clearChannel("GeTui")
        TokenCleaner.clearChannel("JiGuang")
        TokenCleaner.clearChannel("Umeng")
        TokenCleaner.clearChannel("yypush")
    }

    override fun parseYYPushNotification(intent: Intent): Boolean {
        return PushManager.handlePushIntent(intent)
    }

    override fun onScreenAction(context: Context, action: String) {
        // Only screen-off is handled, and it redisplays cached push messages. Every other action
        // falls through and is ignored.
        when (action) {
            Intent.ACTION_SCREEN_OFF -> {
                context.showCachedPushMsg()
            }
        }
    }
}
