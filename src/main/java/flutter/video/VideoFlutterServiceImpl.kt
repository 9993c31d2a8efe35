/*
 * Exposes video Flutter features as an IVideoFlutterService. The call handler comes from
 * ChannelRegistry, listener management goes to one registry per service instance, and
 * initialization is handed to FlutterInitializer.
 */
package flutter.video

import app.video.flutter.ChannelRegistry
import com.pririvia.flutter.api.IAndCallFlutter
import com.pririvia.flutter.api.IVideoFlutterService
import com.pririvia.flutter.api.listener.IVideoTaskListenerManager
import tv.athena.annotation.ServiceRegister

/**
 * 视频 Flutter 服务实现类。
 *
 * 该类作为 [IVideoFlutterService] 的实现，通过 Axis 服务注册机制进行注册，
 * 提供 Flutter 调用接口、视频任务监听管理以及 Flutter 初始化。
 */
@ServiceRegister(serviceInterface = IVideoFlutterService::class)
class VideoFlutterServiceImpl : IVideoFlutterService {

    /**
     * Kept for the life of this instance, so every videoTaskListenerManager call returns the same
     * registry.
     */
    private val listenerManager = VideoTaskListenerRegistry()


    override fun andCallFlutterAPI(): IAndCallFlutter? {
        return ChannelRegistry.getAndCallHandler()
    }

    override fun videoTaskListenerManager(): IVideoTaskListenerManager? {
        return listenerManager
    }

    override fun initFlutter() {
        FlutterInitializer.initFlutterOnce()
    }
}
