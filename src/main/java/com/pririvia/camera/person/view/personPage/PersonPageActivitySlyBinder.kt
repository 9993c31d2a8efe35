/*
 * Forwards Sly messages to PersonPageActivity: it declares EditLogoutEvent as the only handled
 * message and passes matching messages to onMessageEvent, holding the activity weakly.
 */
package com.pririvia.camera.person.view.personPage

import android.os.Message
import com.pririvia.camera.person.EditLogoutEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

class `PersonPageActivity$$SlyBinder`(targetS: PersonPageActivity, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    @JvmField
    var target: WeakReference<PersonPageActivity?>? = null
    @JvmField
    var messageDispatcher: SlyBridge

    init {
        target = WeakReference(targetS)
        this.messageDispatcher = messageDispatcher
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val listM = ArrayList<SlyBridge.IMessage>()
        listM.add(SlyBridge.IMessage(EditLogoutEvent::class.java, true, false, 0L))
        return listM
    }

    override fun handlerMessage(msg: Message) {
        // Once the activity has been collected, incoming messages are dropped.
        val target = target!!.get() ?: return
        val message = msg.obj
        when (message) {
            is EditLogoutEvent -> target.onMessageEvent(message)

        }
    }
}
