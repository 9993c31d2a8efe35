/*
 * Uploads one local file in three chained steps: it fetches a storage token, opens an upload
 * session by posting cache-control JSON to the URL from gcsResumableMateUrl(), then hands the
 * request to an upload task. The token response fills a GcsUploadRequest that is passed down the
 * chain and changed along the way, since its uploadUrl is set from the session response's location
 * header. The two public upload paths differ only in the task that finishes the chain.
 */
package com.dralavo.storage.upload.gcs

import android.text.TextUtils
import app.rx.adapter.Converters
import app.upload.core.LogProxy
import app.upload.core.UploadResult
import app.upload.gcs.MultiGcsUpload
import app.upload.gcs.SingleGcsUpload
import app.mimetype.MimeTypeHelper
import com.dralavo.common.AppHostInfoService
import com.dralavo.common.ZCOMM.StorageTokenReq
import com.dralavo.common.ZCOMM.StorageTokenRsp
import com.dralavo.common.ZCOMM.UserId
import com.dralavo.storage.upload.core.Uploader
import com.dralavo.storage.upload.gcs.api.GcsTokenApi
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONStringer
import java.io.File

object GcsUploader : Uploader {

    const val TAG = "GcsUploader"

    /**
     * Both API proxies are created lazily from the shared host Retrofit instance on first use, so
     * nothing is built until an upload starts.
     */
    private val gcsTokenApi by lazy { AppHostInfoService.retrofit.create(GcsTokenApi::class.java) }

    private val uploadApi by lazy { AppHostInfoService.retrofit.create(UploadFileApi::class.java) }


    /**
     * Produces a one-key JSON object, e.g. "max-age=60" becomes {"cacheControl":"max-age=60"}. On
     * a JSONException it returns an empty string, which is then sent as the body with a declared
     * length of 0.
     */
    private fun buildCacheControlJson(cacheControl: String): String {
        return try {
            JSONStringer()
                    .`object`()
                    .key("cacheControl")
                    .value(cacheControl)
                    .endObject()
                    .toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Copies the token response into a new request. uploadUrl stays unset here and is filled in
     * later from the session's location header.
     */
    private fun buildUploadRequest(rsp: StorageTokenRsp, filePath: String): GcsUploadRequest {
        val request = GcsUploadRequest()
        request.objectName = buildObjectName(filePath, rsp.sFilename)
        request.uploadFilePath = filePath
        request.token = rsp.sAccessToken
        request.domain = rsp.sDomain
        request.bucketName = rsp.sBucketName
        request.cacheControl = rsp.sCacheControl
        return request
    }

    /**
     * Appends the file's extension to the name given by the server only when the text from the
     * last dot is at most 5 characters, dot included. For example, "photo.jpeg" gives ".jpeg", so
     * "abc" becomes "abc.jpeg", while "clip.backup" adds nothing.
     */
    private fun buildObjectName(filePath: String, path: String?): String {
        var extension = ""
        val index = filePath.lastIndexOf(".")
        if (index != -1) {
            val ext = filePath.substring(index)
            if (!TextUtils.isEmpty(ext)) {
                if (ext.length <= 5) {
                    extension = ext
                }
            }

        }
        return path + extension
    }

    /**
     * Identifies the caller to the token service using the app id, user id, user agent, device id
     * and country from the host's app identity.
     */
    private fun buildTokenRequest(): StorageTokenReq {
        val appIdentity = AppHostInfoService.appIdentity

        val userId = UserId().apply {
            iAppId = appIdentity.appId
            lUid = appIdentity.userId
            sVersion = appIdentity.userAgent
            sGuid = appIdentity.deviceId
            sCountry = appIdentity.country
        }

        return StorageTokenReq().apply {
            tId = userId
        }
    }

    /**
     * Every step after the token call observes on the io scheduler. The session request carries
     * the file's MIME type, its byte length and a bearer token as headers, and the declared body
     * length is the UTF-8 byte count of the JSON rather than its character count.
     */
    override fun uploadFile(filePath: String): Observable<UploadResult> {

        return gcsTokenApi.getGcsToken(buildTokenRequest())
                .map { rsp -> buildUploadRequest(rsp, filePath) }
                .observeOn(Schedulers.io())
                .flatMap { request ->
                    val resumeUrl = request.gcsResumableMateUrl()
                    LogProxy.i(TAG, "uploadFile resumeUrl:$resumeUrl")
                    val cacheControl = this.buildCacheControlJson(request.cacheControl ?: "")
                    LogProxy.i(TAG, "cacheControl:$cacheControl")
                    val body = RequestBody.create("application/json".toMediaTypeOrNull(), cacheControl)
                    return@flatMap uploadApi.getUploadLocation(resumeUrl,
                            MimeTypeHelper.getMimeType(File(filePath)),
                            File(filePath).length().toString(),
                            "Bearer ${request.token}",
                            "application/json; charset=UTF-8",
                            cacheControl.toByteArray(Charsets.UTF_8).size.toString(), body)
                            .observeOn(Schedulers.io())
                            .map {
                                // The location header names the session the upload task writes to.
                                // If the header is absent, uploadUrl becomes null.
                                val location = it.headers().get("location")
                                LogProxy.i(TAG, "uploadFile location:$location")
                                request.uploadUrl = location
                                return@map request
                            }

                }
                .observeOn(Schedulers.io())
                .flatMap{ request ->
                    Converters.fromCallbackSingle(SingleGcsUpload(request, uploadApi))
                }


    }

    /**
     * Builds the same chain as uploadFile except for the final step, which wraps MultiGcsUpload
     * through fromCallbackStream instead of SingleGcsUpload through fromCallbackSingle.
     */
    override fun uploadFileWithProgress(filePath: String): Observable<UploadResult> {
        return gcsTokenApi.getGcsToken(buildTokenRequest())
                .map { rsp -> buildUploadRequest(rsp, filePath) }
                .observeOn(Schedulers.io())
                .flatMap { request ->
                    val resumeUrl = request.gcsResumableMateUrl()
                    LogProxy.i(TAG, "uploadFileWithProgress resumeUrl:$resumeUrl")
                    val cacheControl = this.buildCacheControlJson(request.cacheControl ?: "")
                    LogProxy.i(TAG, "cacheControl:$cacheControl")
                    val body = RequestBody.create("application/json".toMediaTypeOrNull(), cacheControl)
                    return@flatMap uploadApi.getUploadLocation(resumeUrl,
                            MimeTypeHelper.getMimeType(File(filePath)),
                            File(filePath).length().toString(),
                            "Bearer ${request.token}",
                            "application/json; charset=UTF-8",
                            cacheControl.toByteArray(Charsets.UTF_8).size.toString(), body)
                            .observeOn(Schedulers.io())
                            .map {
                                val location = it.headers().get("location")
                                LogProxy.i(TAG, "uploadFileWithProgress location:$location")
                                request.uploadUrl = location
                                return@map request
                            }

                }
                .observeOn(Schedulers.io())
                .flatMap { request ->
                    Converters.fromCallbackStream(MultiGcsUpload(request, uploadApi))
                }
    }

    /**
     * Delegates directly, so it behaves exactly like uploadFileWithProgress.
     */
    override fun uploadFileWithProgressForFimo(filePath: String): Observable<UploadResult> {
        return uploadFileWithProgress(filePath)
    }

}
