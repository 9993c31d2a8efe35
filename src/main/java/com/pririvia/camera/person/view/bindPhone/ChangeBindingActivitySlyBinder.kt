/*
 * Routes Sly messages to ChangeBindingActivity. messages() declares the two event types it
 * accepts, and handlerMessage checks the type of the message object and calls the matching
 * onMessageEvent overload.
 */
package com.pririvia.camera.person.view.bindPhone

import android.os.Message
import com.pririvia.camera.person.VerifyForChangeEvent
import com.pririvia.camera.person.VerifyForUnbindEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `ChangeBindingActivity$$SlyBinder`(activity: ChangeBindingActivity, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * Held weakly so this handler does not keep the activity alive; handlerMessage drops messages
     * once the activity is collected.
     */
    var target: WeakReference<ChangeBindingActivity> = WeakReference(activity)
    var messageDispatcher: SlyBridge = messageDispatcher

    override fun handlerMessage(message: Message) {
        val obj = target.get() ?: return
        val messageObj = message.obj
        // The two type checks are independent, and a message object of any other type is ignored.
        if (messageObj is VerifyForUnbindEvent) {
            obj.onMessageEvent(messageObj)
        }
        if (messageObj is VerifyForChangeEvent) {
            obj.onMessageEvent(messageObj)
        }
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val list: ArrayList<SlyBridge.IMessage> = ArrayList()
        // There is one entry per event class handled above, so supporting a new event needs both
        // an entry here and a branch in handlerMessage.
        list.add(
            SlyBridge.IMessage(
                VerifyForUnbindEvent::class.java,
                true,
                false,
                0
            )
        )
        list.add(
            SlyBridge.IMessage(
                VerifyForChangeEvent::class.java,
                true,
                false,
                0
            )
        )

        return list
    }

}
