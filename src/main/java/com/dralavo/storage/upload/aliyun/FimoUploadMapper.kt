package com.dralavo.storage.upload.aliyun

import io.reactivex.functions.Function

class FimoUploadMapper(private val filePath: String) : Function<FimoTokenData, UploadRequest> {
    override fun apply(result: FimoTokenData): UploadRequest {
        val akId = result.accessKeyId
        val akSecret = result.accessKeySecret
        val securityToken = result.securityToken
        val endPoint = result.endpoint
        AliyunUploader.createOssIfNeed(akId, akSecret, securityToken, endPoint)
        val objectKey = AliyunUploader.appendFileExtension(filePath, result.filename)
        val endpoint = if (result.domain.endsWith("/")) {
            result.domain + objectKey
        } else {
            result.domain + "/" + objectKey
        }

        return UploadRequest(
            url = endpoint,
            objectKey = objectKey,
            filePath = filePath,
            bucketName = result.bucketName,
            ossClient = AliyunUploader.mOss
        )
    }
}
