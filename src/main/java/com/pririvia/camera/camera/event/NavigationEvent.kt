/*
 * Data message with nullable type and content, usable wherever a SlyMessage is expected.
 */
package com.pririvia.camera.camera.event

import tv.athena.core.sly.SlyMessage

data class NavigationEvent(val type: String?, val content: String?) : SlyMessage
