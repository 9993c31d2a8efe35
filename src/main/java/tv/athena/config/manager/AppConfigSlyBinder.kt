/*
 * Forwards ConfigChangedEvent messages from SlyBridge to AppConfig.onRefreshConfigEvent, holding
 * AppConfig only through a weak reference; messages() declares that single event type, and
 * handlerMessage ignores any other message object.
 */
package tv.athena.config.manager

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.core.sly.SlyBridge

/**
 * 配置模块消息转发器
 */
class `AppConfig$$SlyBinder`(config: AppConfig, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    @JvmField
    var target: WeakReference<AppConfig> = WeakReference(config)
    @JvmField
    var messageDispatcher: SlyBridge = messageDispatcher

    override fun handlerMessage(message: Message) {
        // Returns without dispatching once the target has been collected, so a cleared reference
        // never throws.
        val config = target.get() ?: return
        val msgObj = message.obj
        when (msgObj) {
            is ConfigChangedEvent -> {
                config.onRefreshConfigEvent(msgObj)
            }
        }
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        return arrayListOf<SlyBridge.IMessage>().apply {
            this.add(SlyBridge.IMessage(ConfigChangedEvent::class.java, true, false, 0L))
        }
    }
}
