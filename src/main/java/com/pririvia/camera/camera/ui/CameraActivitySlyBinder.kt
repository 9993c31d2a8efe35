/*
 * Delivers bus messages to a CameraActivity. messages() lists the two event classes it subscribes
 * to, and handlerMessage routes each incoming Message by the type of its obj to the matching
 * activity callback.
 */
package com.pririvia.camera.camera.ui

import android.os.Message
import com.pririvia.camera.camera.event.NavigationEvent
import com.pririvia.camera.ovo.api.event.UpdateVersionEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `CameraActivity$$SlyBinder`(
    activity: CameraActivity,
    @JvmField var messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Held weakly so that the binder does not keep the activity alive.
     */
    @JvmField
    var target = WeakReference(activity)

    override fun handlerMessage(message: Message) {
        // Once the activity has been collected, incoming messages are dropped silently.
        val activity = target.get() ?: return
        if (message?.obj is NavigationEvent) {
            activity.onNavigationReceive(message.obj as NavigationEvent)
        }
        if (message?.obj is UpdateVersionEvent) {
            activity.onUpdateReceive(message.obj as UpdateVersionEvent)
        }
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        return ArrayList<SlyBridge.IMessage>().also {
            it.add(SlyBridge.IMessage(NavigationEvent::class.java, true, false, 0L))
            it.add(SlyBridge.IMessage(UpdateVersionEvent::class.java, true, false, 0L))
        }
    }

}
