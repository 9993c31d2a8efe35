package app.video.flutter

/**
 * 定义 Flutter 和 Android 通信时使用的一些通道
 *
 */
object ChannelNames {
    /**
     * 通道名前缀
     */
    const val PACKAGE_NAME = "com.ai.fly"

    /**
     * 客户端日志通道
     */
    const val CHANNEL_LOG = "$PACKAGE_NAME/log"

    // 开发使用的 Channel
    const val CHANNEL_DEV = "$PACKAGE_NAME/dev"

    /**
     * 推送通道
     */
    const val CHANNEL_PUSH = "$PACKAGE_NAME/push"

    /**
     * 视频处理通道
     */
    const val CHANNEL_VIDEO = "$PACKAGE_NAME/video"
}
