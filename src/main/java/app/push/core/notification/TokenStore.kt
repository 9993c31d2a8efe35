/*
 * store compares a token with the one cached under key(channelType). Only on a change does it
 * write the new token and hand it to PushDelegate's reporter.
 */
package app.push.core.notification

import app.cache.CacheManager
import app.push.delegate.PushDelegate

/**
 * Keeps each third-party channel's push token in the cache, one key per channel, and sends a
 * new token to the app's server.
 */
class TokenStore {

    fun store(channelType: String?, token: String) {
        // Without a context, nothing is stored or reported.
        val context = PushDelegate.getContext() ?: return
        val cache = CacheManager.getInstance(context)
        // An unseen channel reads as "", so any non-empty first token counts as new.
        if (cache.getString(key(channelType), "") != token) {
            cache.putString(key(channelType), token)
            PushDelegate.getTokenReporter()?.reportToken(channelType, token)
        }
    }

    companion object {
        /**
         * A null channel type becomes pushToken_null.
         */
        fun key(channelType: String?): String = "pushToken_$channelType"
    }
}
