/*
 * Routes Sly bus messages to the matching onMessageEvent overloads of a WebViewActivity.
 * messages() declares the five event classes this handler accepts, and handlerMessage tests the
 * object carried in each Android Message against those same types. The activity is held only
 * through a weak reference, so once it has been collected, incoming messages are dropped.
 */
package com.pririvia.camera.web.page

import android.os.Message

import com.pririvia.camera.album.api.event.UploadFilmAlbumResultEvent
import com.pririvia.camera.person.api.event.BindPhoneResultEvent
import com.pririvia.camera.person.api.event.UploadSampleResultEvent
import com.pririvia.camera.sample.api.event.UploadPhotoResultEvent
import com.pririvia.camera.web.api.event.WebLoadStatusEvent

import java.lang.ref.WeakReference

import tv.athena.core.sly.SlyBridge

class `WebViewActivity$$SlyBinder`(activity: WebViewActivity, var messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    var target : WeakReference<WebViewActivity>

    init {
        this.target = WeakReference(activity)
    }

    /**
     * The type checks are separate ifs rather than else branches, so an object that matched
     * several of the types would reach each overload.
     */
    override fun handlerMessage(msgObj: Message) {
        val activity = this.target.get() ?: return
        val message = msgObj.obj
        if (message is UploadSampleResultEvent) {
            activity.onMessageEvent(message)
        }

        if (message is UploadPhotoResultEvent) {
            activity.onMessageEvent(message)
        }

        if (message is BindPhoneResultEvent) {
            activity.onMessageEvent(message)
        }

        if (message is WebLoadStatusEvent) {
            activity.onMessageEvent(message)
        }

        if (message is UploadFilmAlbumResultEvent) {
            activity.onMessageEvent(message)
        }
    }

    /**
     * This list must stay in step with the checks in handlerMessage. A class listed here but not
     * checked there is never dispatched, and a class checked there but not listed here is never
     * delivered.
     */
    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val iMessages = ArrayList<SlyBridge.IMessage>()
        iMessages.add(SlyBridge.IMessage(UploadSampleResultEvent::class.java, true, false, 0))
        iMessages.add(SlyBridge.IMessage(UploadPhotoResultEvent::class.java, true, false, 0))
        iMessages.add(SlyBridge.IMessage(BindPhoneResultEvent::class.java, true, false, 0))
        iMessages.add(SlyBridge.IMessage(WebLoadStatusEvent::class.java, true, false, 0))
        iMessages.add(SlyBridge.IMessage(UploadFilmAlbumResultEvent::class.java, true, false, 0))
        return iMessages
    }
}
