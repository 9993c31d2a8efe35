package com.dralavo.storage.upload.aliyun

import androidx.annotation.Keep

/**
 * The answer of /common/uploadInfo: temporary keys, the OSS endpoint and bucket, the object name
 * to write and the domain the uploaded object is read from.
 */
@Keep
data class FimoTokenData(
    val accessKeyId: String = "",
    val accessKeySecret: String = "",
    val securityToken: String = "",
    val endpoint: String = "",
    val bucketName: String = "",
    val filename: String = "",
    val domain: String = ""
)
