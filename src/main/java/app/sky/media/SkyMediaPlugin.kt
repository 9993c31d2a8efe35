/*
 * Plugin entry point: when attached, it wires the player, timeline and GPU-info handlers onto the
 * engine's messenger, and when detached it clears them.
 */
package app.sky.media

import android.content.Context
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import unnamed.SkyPlayerViewFactory

class SkyMediaPlugin : FlutterPlugin, MethodCallHandler  {
    /**
     * Every call that reaches this handler is answered with notImplemented.
     */
    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        result.notImplemented()
    }

    override fun onAttachedToEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val context: Context = binding.applicationContext
        val textureRegistry = binding.textureRegistry
        // One PlayerHostApi is made per engine attach, but its players live in the shared
        // PlayerRegistry object.
        PlayerApiSetup.setUpSkyMediaPlayerApi(messenger, PlayerHostApi(context, textureRegistry, messenger))
        TimelineApiSetup.setUpSkyTimelineApi(messenger, TimelineHandler(messenger))
        GpuApiSetup.setUpMaxGpuTextureSize(messenger, GpuInfoHandler(messenger))

        // Dart must ask for this platform view by the same view type string.
        binding.platformViewRegistry.registerViewFactory(
            "com.yy.skymedia.SkyEditPlayerViewTest", SkyPlayerViewFactory())

    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger =  binding.binaryMessenger
        // Passes null to the same three setups used when attaching, replacing the handlers given
        // there.
        PlayerApiSetup.setUpSkyMediaPlayerApi(messenger, null)
        TimelineApiSetup.setUpSkyTimelineApi(messenger, null)
        GpuApiSetup.setUpMaxGpuTextureSize(messenger, null)
    }
}
