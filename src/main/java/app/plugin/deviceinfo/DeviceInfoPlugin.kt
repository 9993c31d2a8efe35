/*
 * Exposes the device-info helpers to Flutter over the "vms" method channel. Attaching to the
 * engine stores the application context and registers this object as the handler. Each incoming
 * call name is matched to one helper, whose value is sent back as the result, and detaching
 * unregisters the handler. Both fields are lateinit, so a call before attachment would fail.
 */
package app.plugin.deviceinfo

import android.content.Context
import android.os.Build

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class DeviceInfoPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * The application context, taken from the binding, is used by every helper that needs a
     * Context.
     */
    private lateinit var context: Context

    companion object {
        const val METHOD_GET_DEVICE_ID = "getDeviceId"
        const val METHOD_GET_SYS_COUNTRY = "getSysCountry"
        const val METHOD_GET_SYS_LANGUAGE = "getSysLanguage"
        const val METHOD_GET_SYS_VER_CODE = "getSysVerCode"
        const val METHOD_GET_PHONE_MODEL = "getPhoneModel"
        const val METHOD_GET_APP_NAME = "getAppName"
        const val METHOD_GET_APP_VER_NAME = "getAppVerName"
        const val METHOD_GET_APP_VER_CODE = "getAppVerCode"
        const val METHOD_GET_FLUTTER_BIZ_VER = "getFlutterBizVer"
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "vms")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // A null from a helper such as getSysCountry still goes back to Dart as a success with a
        // null value, not as an error. Unknown method names get notImplemented.
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            METHOD_GET_APP_NAME -> result.success(getAppName(context))
            METHOD_GET_APP_VER_NAME -> result.success(getAppVerName(context))
            METHOD_GET_APP_VER_CODE -> result.success(getAppVerCode(context))
            METHOD_GET_SYS_COUNTRY -> result.success(getSysCountry(context))
            METHOD_GET_SYS_LANGUAGE -> result.success(getSysLanguage(context))
            METHOD_GET_SYS_VER_CODE -> result.success(getSysVerCode())
            METHOD_GET_FLUTTER_BIZ_VER -> result.success(getFlutterBizVer(context))
            METHOD_GET_DEVICE_ID -> result.success(getDeviceId(context))
            METHOD_GET_PHONE_MODEL -> result.success(getPhoneModel())
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

}
