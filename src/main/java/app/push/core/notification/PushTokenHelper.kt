/*
 * Keeps a concurrent in-memory map from channel type to its most recent token; nothing here is
 * persisted.
 */
package app.push.core.notification

import tv.athena.klog.api.KLog
import java.util.concurrent.ConcurrentHashMap

/** The latest token of each push channel received in this process. */
object PushTokenHelper {

    val tokens = ConcurrentHashMap<String, String>()

    fun record(channelType: String?, token: String) {
        KLog.i("PushTokenHelper", "record type:$channelType")
        // A null channel type is logged but not stored, since ConcurrentHashMap rejects null keys.
        if (channelType != null) {
            tokens[channelType] = token
        }
    }
}
