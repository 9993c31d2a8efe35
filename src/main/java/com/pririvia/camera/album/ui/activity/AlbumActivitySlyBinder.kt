/*
 * Routes LaunchAlbumEvent messages from SlyBridge to an AlbumActivity. messages() declares
 * LaunchAlbumEvent as its one subscription, and handlerMessage forwards each matching message
 * object to onLaunchReceive.
 */
package com.pririvia.camera.album.ui.activity

import android.os.Message
import com.pririvia.camera.album.ui.event.LaunchAlbumEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `AlbumActivity$$SlyBinder`(activity: AlbumActivity, val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * A weak reference does not keep the activity reachable, so messages that arrive after it is
     * collected are dropped.
     */
    val target = WeakReference<AlbumActivity>(activity)

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messages = ArrayList<SlyBridge.IMessage>()
        messages.add(SlyBridge.IMessage(LaunchAlbumEvent::class.java, true, false, 0))
        return messages
    }

    override fun handlerMessage(message: Message) {

        val activity = target.get()
        if (activity == null) {
            return
        }

        // Objects of any other type are ignored.
        when (message.obj) {
            is LaunchAlbumEvent -> activity.onLaunchReceive(message.obj as LaunchAlbumEvent)
        }
    }

}
