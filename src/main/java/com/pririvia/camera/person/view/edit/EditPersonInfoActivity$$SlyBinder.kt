/*
 * Forwards bus messages to an EditPersonInfoActivity held only through a weak reference:
 * messages() registers for PersonPageFinishForLogoutEvent, and handlerMessage passes each such
 * message object to the activity's onMessageEvent.
 */
package com.pririvia.camera.person.view.edit

import android.os.Message
import com.pririvia.camera.person.PersonPageFinishForLogoutEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `EditPersonInfoActivity$$SlyBinder`(target: EditPersonInfoActivity, @JvmField var messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    @JvmField
    var target: WeakReference<EditPersonInfoActivity> = WeakReference(target)

    override fun handlerMessage(msg: Message) {
        // If the activity has already been collected, the message is dropped without any handling.
        val t = target.get() ?: return
        val obj = msg.obj
        if(obj is PersonPageFinishForLogoutEvent) {
			t.onMessageEvent(obj)
		}
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val arrayList = ArrayList<SlyBridge.IMessage>()
        arrayList.add(SlyBridge.IMessage(PersonPageFinishForLogoutEvent::class.java, true,false, 0L))

        return arrayList
    }
}
