/*
 * Drops the channel from PushTokenHelper's map and blanks its cached entry under TokenStore's key.
 */
package app.push.notification

import app.cache.CacheManager
import app.push.core.notification.PushTokenHelper
import app.push.core.notification.TokenStore
import app.push.delegate.PushDelegate

/** Forgets the token of one push channel. */
object TokenCleaner {

    fun clearChannel(channelType: String) {
        PushTokenHelper.tokens.remove(channelType)
        val context = PushDelegate.getContext() ?: return
        // Writing "" means TokenStore.store will treat the next token as changed and report it.
        CacheManager.getInstance(context).putString(TokenStore.key(channelType), "")
    }
}
