/*
 * Turns the upload-info reply into an AliyunUploadRequest. It refreshes the shared OSS client from
 * the reply's credentials and endpoint, builds the object key from the reply's filename and the
 * local extension, and forms the file's URL from domain.
 */
package com.dralavo.storage.upload.aliyun

import aliyun.upload.AliyunUploadRequest
import io.reactivex.functions.Function

class FimoUploadMapper(private val filePath: String) : Function<FimoTokenData, AliyunUploadRequest> {
    override fun apply(result: FimoTokenData): AliyunUploadRequest {
        val akId = result.accessKeyId
        val akSecret = result.accessKeySecret
        val securityToken = result.securityToken
        val endPoint = result.endpoint
        AliyunUploader.createOssIfNeed(akId, akSecret, securityToken, endPoint)
        val objectKey = AliyunUploader.appendFileExtension(filePath, result.filename)
        // Adds a slash only when domain lacks one: domain "d" or "d/" with key "k.jpg" both give
        // "d/k.jpg".
        val endpoint = if (result.domain.endsWith("/")) {
            result.domain + objectKey
        } else {
            result.domain + "/" + objectKey
        }

        return AliyunUploadRequest(
            url = endpoint,
            objectName = objectKey,
            uploadFilePath = filePath,
            bucketName = result.bucketName,
            oss = AliyunUploader.mOss
        )
    }
}
