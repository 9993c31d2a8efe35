/*
 * Delivers Sly messages to a BindPhoneActivity. It registers interest in VerifyForBindEvent and
 * forwards each such message to the activity's onMessageEvent.
 */
package com.pririvia.camera.person.view.bindPhone

class `BindPhoneActivity$$SlyBinder`(
    activity: com.pririvia.camera.person.view.bindPhone.BindPhoneActivity,
    messageDispatcher: tv.athena.core.sly.SlyBridge
) : tv.athena.core.sly.SlyBridge.IMessageHandler {

    /**
     * Held weakly, so this binder does not keep a destroyed activity in memory.
     */
    var target: java.lang.ref.WeakReference<com.pririvia.camera.person.view.bindPhone.BindPhoneActivity> =
        java.lang.ref.WeakReference(activity)

    var messageDispatcher: tv.athena.core.sly.SlyBridge = messageDispatcher

    override fun handlerMessage(message: android.os.Message) {
        // If the activity has been collected, the message is dropped.
        val it = target.get() ?: return

        when (message.obj) {
            is com.pririvia.camera.person.VerifyForBindEvent -> {
                val msg = message.obj as com.pririvia.camera.person.VerifyForBindEvent
                it.onMessageEvent(msg)
            }

        }
    }

    /**
     * Lists the single event type this binder handles, so the dispatcher routes only
     * VerifyForBindEvent here.
     */
    override fun messages(): java.util.ArrayList<tv.athena.core.sly.SlyBridge.IMessage> {
        val list = arrayListOf<tv.athena.core.sly.SlyBridge.IMessage>()

        list.add(
            tv.athena.core.sly.SlyBridge.IMessage(
                com.pririvia.camera.person.VerifyForBindEvent::class.java,
                true,
                false,
                0L
            )
        )

        return list
    }
}
