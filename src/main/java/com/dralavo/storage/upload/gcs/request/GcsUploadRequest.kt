package com.dralavo.storage.upload.gcs.request

import androidx.annotation.Keep

@Keep
data class GcsUploadRequest(
    var uploadUrl: String? = null,
    var token: String? = null,
    var objectName: String? = null,
    var uploadFilePath: String? = null,
    var bucketName: String? = null,
    var domain: String? = null,
    var cacheControl: String? = null
) {


    companion object {
        // The system property fimo.api.url (a base URL ending in "/") sends uploads to that server instead.
        val GCS_UPLOAD_BASE = (System.getProperty("fimo.api.url") ?: "https://storage.googleapis.com/") + "upload/storage/v1/b/"
    }

    /**
     * objectName and bucketName go in as they are, and a null shows up as the text "null".
     */
    fun gcsResumableMateUrl() = GCS_UPLOAD_BASE + bucketName + "/o?uploadType=resumable&name=" + objectName

    fun resultUrl(): String? {
        // With no separator added, domain needs its own trailing slash; a null part becomes
        // "null".
        return "$domain$objectName"
    }
}
