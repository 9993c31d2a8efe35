/*
 * Routes Sly messages to PolaroidActivity. messages() declares the two event classes it accepts,
 * and handlerMessage checks the payload type and calls onUpdateReceive or onNavigationReceive on
 * the activity. The activity is held through a WeakReference.
 */
package com.pririvia.camera.camera.ui

import android.os.Message
import com.pririvia.camera.camera.event.NavigationEvent
import com.pririvia.camera.ovo.api.event.UpdateVersionEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `PolaroidActivity$$SlyBinder`(activity: PolaroidActivity, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler  {
    private var target: WeakReference<PolaroidActivity> = WeakReference(activity)
    private var messageDispatcher: SlyBridge = messageDispatcher

    override fun handlerMessage(message: Message) {
        // Once the activity has been garbage-collected, incoming messages are dropped.
        val t = target.get()?:return

        if(message.obj is UpdateVersionEvent){
            t.onUpdateReceive(message.obj as UpdateVersionEvent)
            return
        }
        if(message.obj is NavigationEvent){
            t.onNavigationReceive(message.obj as NavigationEvent)
            return
        }
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messages = ArrayList<SlyBridge.IMessage>()
        // The final 0 in each entry matches the scheduler = 0 on the matching @MessageBinding
        // handler.
        messages.add(SlyBridge.IMessage(UpdateVersionEvent::class.java, true, false, 0))
        messages.add(SlyBridge.IMessage(NavigationEvent::class.java, true, false, 0))
        return messages
    }
}
