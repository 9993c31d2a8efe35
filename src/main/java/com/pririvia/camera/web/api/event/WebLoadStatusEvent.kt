/*
 * A Sly message reporting a web load outcome; FCWebViewClient posts it with false.
 */
package com.pririvia.camera.web.api.event

import tv.athena.core.sly.SlyMessage

data class WebLoadStatusEvent(val isSuccess: Boolean) : SlyMessage
