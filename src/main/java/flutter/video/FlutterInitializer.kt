/*
 * Builds one Flutter engine on the application context and starts its default Dart entrypoint. It
 * stores the engine in FlutterEngineCache under a fixed name and points every listed channel's
 * binary messenger at that engine's Dart executor. initFlutterOnce does this at most once through
 * the atomic flag. ensureEngine rebuilds and rebinds whenever the cache lacks the name, then
 * returns that name so callers can look the engine up. Channels must be bound after createEngine,
 * because binding reads the engine field it sets.
 */
package flutter.video

import app.video.flutter.ChannelRegistry
import app.video.flutter.LogChannel
import com.blankj.utilcode.util.LogUtils
import com.pririvia.flutter.imp.channel.IFlutterChannel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * FlutterEngine 统一管理
 * 负责 FlutterEngine 的创建、缓存与 Channel 的绑定
 */
object FlutterInitializer {

    private const val TAG = "FlutterInitializer"
    private const val ENGINE_NAME = "engine_video_pro"

    /**
     * Overwritten by each createEngine call, and null when no application context is available.
     */
    private var flutterEngine: FlutterEngine? = null

    // 需要绑定到引擎的 Channel 列表
    private val channels: MutableList<IFlutterChannel> = mutableListOf(LogChannel(), ChannelRegistry)

    //原子布尔类型，用多个线程访问和修改这个布尔值是线程安全的
    private val initialized = AtomicBoolean(false)

    // 创建 FlutterEngine 并放入缓存
    private fun createEngine() {
        // 使用 Application Context 创建引擎，避免 Activity Context 内存泄漏
        flutterEngine = RuntimeInfo.getSAppContext()?.let {
            FlutterEngine(it).apply {
                dartExecutor.executeDartEntrypoint(
                    DartExecutor.DartEntrypoint.createDefault()
                )
            }
        }

        // Runs whether or not an engine was built, so with no context the cache receives null
        // under the name.
        FlutterEngineCache.getInstance().put(
            ENGINE_NAME,
            flutterEngine
        )
    }

    /**
     * Every channel gets the same executor as its messenger.
     */
    private fun bindChannels() {
        channels.forEach {
            it.setBinaryMessenger(flutterEngine?.dartExecutor!!)
        }
    }

    fun ensureEngine(): String {
        // Checks the cache rather than the initialized flag, so an engine removed from the cache
        // is rebuilt here even after initFlutterOnce has run.
        if (!FlutterEngineCache.getInstance().contains(ENGINE_NAME)) {
            LogUtils.i("重新创建引擎")
            createEngine()
            bindChannels()
        }
        return ENGINE_NAME
    }


    /**
     * 初始化 Flutter 环境
     *
     * 注意：
     * - 该方法只会执行一次
     * - 内部保证线程安全
     */

    @Synchronized
    fun initFlutterOnce() {
        KLog.i(TAG, "initFlutter")
        // Only the first caller flips false to true, so later calls just log and return without
        // building a second engine.
        if (initialized.compareAndSet(false, true)) {
            createEngine()
            bindChannels()
        }
    }


}
