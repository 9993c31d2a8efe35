/*
 * Holds one upload's bucket, object name, local file path, reported URL and OSS client.
 */
package aliyun.upload

import com.alibaba.sdk.android.oss.OSS

data class AliyunUploadRequest(
    val url: String,
    val objectName: String,
    val uploadFilePath: String,
    val bucketName: String,
    val oss: OSS
)
