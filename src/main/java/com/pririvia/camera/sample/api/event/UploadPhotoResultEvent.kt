/*
 * Reports a photo upload outcome for a uuid as a SlyMessage, with data or error.
 */
package com.pririvia.camera.sample.api.event

import tv.athena.core.sly.SlyMessage

data class UploadPhotoResultEvent(
    val uuid: String,
    val data: String?,
    val isSuccess: Int,
    val errorMsg: String?,
    val errorCode: Int?
) : SlyMessage
