/*
 * Connects ConfigDataProvider to SlyBridge. It registers interest in RefreshConfigEvent and passes
 * each matching message to the provider's onRefreshConfigEvent. The provider is held through a
 * WeakReference, so once it has been collected, messages are dropped.
 */
package tv.athena.config.manager.data

import android.os.Message

import java.lang.ref.WeakReference
import java.util.ArrayList

import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.SlyBridge

open class `ConfigDataProvider$$SlyBinder`(provider: ConfigDataProvider, @JvmField var messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    @JvmField
    var target: WeakReference<ConfigDataProvider> = WeakReference(provider)

    override fun handlerMessage(message: Message) {
        val subscriber = target.get() ?: return
        val payload = message.obj

        // Any other payload type is ignored.
        if (payload is tv.athena.config.manager.event.RefreshConfigEvent) {
            subscriber.onRefreshConfigEvent(payload)
        }
    }

    override fun messages(): java.util.ArrayList<SlyBridge.IMessage> {
        val messages = ArrayList<SlyBridge.IMessage>()
        messages.add(SlyBridge.IMessage(tv.athena.config.manager.event.RefreshConfigEvent::class.java, true, false, 0))
        return messages
    }
}
