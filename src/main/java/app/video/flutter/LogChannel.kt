/*
 * Bridges Flutter log calls to KLog over a method channel; each "log" call writes its tag and
 * message at info level and replies true.
 */
package app.video.flutter

import com.pririvia.flutter.imp.channel.IFlutterChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import tv.athena.klog.api.KLog

class LogChannel : IFlutterChannel {

    var channel: MethodChannel? = null
    override fun setBinaryMessenger(binaryMessenger: BinaryMessenger) {
        if(channel == null) {
            channel = MethodChannel(binaryMessenger, "com.ai.fly/log")
        }
        // The channel is created only once, so a later messenger is ignored. Method names other
        // than log fall through without a reply.
        channel?.setMethodCallHandler { call, result ->
            when (call.method) {
                METHOD_LOG -> {
                    // Arguments that are not a map fail this cast.
                    val params = call.arguments as Map<*, *>
                    logMessage(params, result)
                }
            }
        }
    }

    private fun logMessage(map: Map<*, *>, result: MethodChannel.Result) {
        // A missing tag becomes "flutter" and a missing msg becomes empty; a non-string value
        // fails the cast.
        KLog.i((map["tag"] ?: "flutter") as String, (map["msg"] ?: "") as String)
        result.success(true)
    }

    companion object {
        const val METHOD_LOG = "log"
    }
}
