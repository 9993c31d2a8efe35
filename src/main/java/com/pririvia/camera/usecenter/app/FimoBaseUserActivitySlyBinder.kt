/*
 * Routes Sly messages to a FimoBaseUserActivity. messages declares UserStatusChangedEvent as the
 * only handled type, and handlerMessage passes each matching message object to onUserStatus.
 */
package com.pririvia.camera.usecenter.app

import android.os.Message
import com.pririvia.camera.usecenter.api.event.UserStatusChangedEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `FimoBaseUserActivity$$SlyBinder`(
    activity: FimoBaseUserActivity,
    @JvmField var messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    @JvmField
    var target: WeakReference<FimoBaseUserActivity> =
        WeakReference<FimoBaseUserActivity>(activity)

    override fun handlerMessage(msg: Message) {
        // The weak reference lets the activity be collected, and once it is, incoming messages are
        // dropped.
        val act = target.get() ?: return
        when (val any = msg.obj) {
            is UserStatusChangedEvent -> {
                act.onUserStatus(any)
            }
        }
    }

    override fun messages(): java.util.ArrayList<SlyBridge.IMessage> {
        val arrayList = java.util.ArrayList<SlyBridge.IMessage>()
        arrayList.add(SlyBridge.IMessage(UserStatusChangedEvent::class.java, true, false, 0L))
        return arrayList
    }
}
