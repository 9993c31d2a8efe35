/*
 * Checks the STS token reply and turns it into an AliyunUploadRequest for the progress upload
 * path, refreshing the shared OSS client from the reply's credentials and endpoint first.
 */
package com.dralavo.storage.upload.aliyun

import com.dralavo.storage.upload.core.Rsp
import aliyun.upload.AliyunUploadRequest
import io.reactivex.functions.Function

class ProgressStsUploadMapper(private val filePath: String) : Function<Rsp<TokenData>, AliyunUploadRequest> {
    override fun apply(wupResult: Rsp<TokenData>): AliyunUploadRequest {
        // A negative code or missing data throws UploadException, which RxJava's map delivers as
        // onError; code 0 and positive codes go on.
        if (wupResult.code < 0 || wupResult.data == null) {
            throw UploadException("getSTS fail code=" + wupResult.code)
        }
        val stsRsp = wupResult.data!!
        val akId = stsRsp.info.access_key_id
        val akSecret = stsRsp.info.access_key_secret
        val securityToken = stsRsp.info.security_token
        val endPoint = stsRsp.endpoint
        AliyunUploader.createOssIfNeed(akId, akSecret, securityToken, endPoint)
        // The object key is object_key plus the local extension, and server_name joined with a
        // single slash gives the URL; for example, "s" and "k.jpg" give "s/k.jpg".
        val objectKey = AliyunUploader.appendFileExtension(filePath, stsRsp.object_key)

        val endpoint = if (stsRsp.server_name.endsWith("/")) {
            stsRsp.server_name + objectKey
        } else {
            stsRsp.server_name + "/" + objectKey
        }

        return AliyunUploadRequest(
            url = endpoint,
            objectName = objectKey,
            uploadFilePath = filePath,
            bucketName = stsRsp.bucket_name,
            oss = AliyunUploader.mOss
        )
    }
}
