/*
 * Every constructor parameter defaults to an empty string or an empty Info, so TokenData() builds
 * with no arguments. The three credentials are grouped in Info, and endpoint, bucket, key and
 * server name sit outside.
 */
package com.dralavo.storage.upload.aliyun

import androidx.annotation.Keep

/**
 * The STS answer of /public/getStsToken: temporary keys, the OSS endpoint and bucket, the object
 * key to write and the public server name the uploaded object is read from.
 */
@Keep
data class TokenData(
    val info: Info = Info(),
    val endpoint: String = "",
    val bucket_name: String = "",
    val object_key: String = "",
    val server_name: String = ""
) {
    @Keep
    data class Info(
        val access_key_id: String = "",
        val access_key_secret: String = "",
        val security_token: String = ""
    )
}
