/*
 * Receives statistics events from Flutter on its own method channel and forwards each one to
 * StatisticsDispatcher. reportEvent unpacks the call arguments into an event id, a label and
 * string-valued properties. It replies true once the event is handed off, and error code -2 when
 * the arguments don't have the expected shape.
 */
package app.plugin.statistics

import app.stats.StatisticsDispatcher
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.HashMap

class StatisticsPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel

    companion object {
        const val STATISTICS_METHOD = "statistics"
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.ai.fly/statistics")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            STATISTICS_METHOD -> reportEvent(call.arguments, result)
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    private fun reportEvent(methodParam: Any?, result: Result) {
        try {
            // Arguments that are not a map, or a missing or non-string eid or label, throw a cast
            // exception that the catch below reports. A non-map property only becomes null, which
            // leaves params empty.
            val methodParamMap = methodParam as Map<*, *>
            val eid = methodParamMap["eid"] as String
            val label = methodParamMap["label"] as String
            val property = methodParamMap["property"] as? Map<String, Any?>
            val params = HashMap<String, String>()
            property?.forEach {
                // Null property values are skipped and all others are stringified. For example,
                // {count: 3, tag: null} becomes {count="3"}.
                params[it.key] = it.value?.toString() ?: return@forEach
            }
            StatisticsDispatcher.getInstance().logEventWithParams(eid, label, params)
            // 不管统计层如何处理这个事件,都认为成功处理
            result.success(true)
        } catch (e: Exception) {
            e.printStackTrace()
            result.error("-2", "参数解析失败", null)
        }
    }
}
