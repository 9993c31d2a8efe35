/*
 * Holds the single video MethodChannel and the two handlers built on it: FlutterCallHandler takes
 * calls from Flutter and AndCallFlutterImpl makes calls to Flutter.
 */
package app.video.flutter

import com.pririvia.flutter.imp.channel.IFlutterChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

object ChannelRegistry : IFlutterChannel {
    // 视频通道的 MethodChannel
    private var messenger: MethodChannel? = null

    private var flutterCallHandler: FlutterCallHandler? = null
    private var andCallHandler: AndCallFlutterImpl? = null

    /**
     * Returns null until setBinaryMessenger has run.
     */
    fun getAndCallHandler() = andCallHandler

    // 清理资源
    fun release() {
        flutterCallHandler?.dispose() // 清理 FlutterCallHandler 资源
        andCallHandler?.clear() // 清理 AndCallFlutter 资源
    }

    override fun setBinaryMessenger(binaryMessenger: BinaryMessenger) {
        if (messenger == null) {
            messenger = MethodChannel(binaryMessenger, ChannelNames.CHANNEL_VIDEO) // 创建视频通道
        }
        // The channel is created only once, but both handlers are rebuilt on every call. Each new
        // FlutterCallHandler becomes the channel's call handler and registers its own task
        // listener.
        flutterCallHandler = FlutterCallHandler(messenger!!)
        andCallHandler = AndCallFlutterImpl(messenger!!)
    }

}
