// Stand-in for part of the outside gslb HTTP-DNS SDK (not served): app/dns/HttpDnsService drives it.
// Hosts are resolved through the platform's InetAddress and kept in a memory cache for the TTL.
package app.sdk.dns.util

import android.util.Log
import com.yy.gslbsdk.GslbEvent

/** Logs to logcat and the app's gslb listener while logging is on. */
object LogTools {
    private const val TAG = "gslb"

    @JvmStatic fun debug(msg: String) = log(Log.DEBUG, msg)

    @JvmStatic fun info(msg: String) = log(Log.INFO, msg)

    @JvmStatic fun error(msg: String) = log(Log.ERROR, msg)

    private fun log(level: Int, msg: String) {
        if (!SdkConfig.logEnabled) return
        Log.println(level, TAG, msg)
        GslbEvent.onMessage(msg)
    }
}
