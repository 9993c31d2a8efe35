/*
 * A SlyMessage whose type tells whether a dialog is shown or dismissed.
 */
package com.pririvia.camera.common.event

import tv.athena.core.sly.SlyMessage

data class DialogEvent(val type: Type) : SlyMessage {
    enum class Type {
        SHOW,
        DISMISS;
    }
}
