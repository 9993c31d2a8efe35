/*
 * Sly message telling listeners whether the app went to the foreground or the background.
 */
package com.pririvia.camera.base.event

import tv.athena.core.sly.SlyMessage

class ActivityStatusEvent(val status: Status) : SlyMessage {
    enum class Status {
        FOREGROUND,
        BACKGROUND
    }
}
