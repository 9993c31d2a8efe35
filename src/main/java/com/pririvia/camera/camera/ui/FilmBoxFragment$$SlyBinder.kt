/*
 * Connects the message bridge to a film box fragment that is held only through a weak reference,
 * so the binder does not keep it alive. It registers for ActivityStatusEvent and forwards each one
 * to the fragment's onMessageEvent. Other payloads are dropped, and so is any message that arrives
 * after the fragment has been collected.
 */
package com.pririvia.camera.camera.ui

import android.os.Message
import com.pririvia.camera.base.event.ActivityStatusEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `FilmBoxFragment$$SlyBinder`(fragment: FilmBoxFragment, @JvmField var messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    @JvmField
    var target: WeakReference<FilmBoxFragment>

    init {
        target = WeakReference(fragment)
    }

    override fun handlerMessage(message: Message) {
        val fragment: FilmBoxFragment = target.get()
            ?: return
        val obj = message.obj
        if (obj is ActivityStatusEvent) {
            fragment.onMessageEvent(obj)
        }
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messageList = ArrayList<SlyBridge.IMessage>()
        messageList.add(
            SlyBridge.IMessage(
                ActivityStatusEvent::class.java,
                true,
                false,
                0L
            )
        )
        return messageList
    }
}
