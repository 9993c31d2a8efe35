/*
 * A SlyMessage carrying a uuid and whether the sample upload succeeded.
 */
package com.pririvia.camera.person.api.event

import tv.athena.core.sly.SlyMessage

data class UploadSampleResultEvent(val uuid: String, val isSuccess: Boolean) : SlyMessage
