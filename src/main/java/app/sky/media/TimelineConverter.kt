/*
 * Keeps a concurrent registry of timelines keyed by native address, and resolves address messages
 * back to those timelines.
 */
package app.sky.media

import com.yy.skymedia.SkyTimeline
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

fun fromMap2(map: HashMap<String, Any>): Messages.NativeAddress {
    return Messages.NativeAddress.fromMap(map)
}

val timelines = ConcurrentHashMap<Long, SkyTimeline>()

/**
 * Returns null for a null message or an unregistered address.
 */
fun findTimeline(param :Messages.NativeAddress?) : SkyTimeline? {
    if (param == null) {
        return null
    }
    return timelines[param.nativeAddress]
}
