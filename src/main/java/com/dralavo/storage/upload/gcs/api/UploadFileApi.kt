/*
 * Describes two Retrofit POST calls of a resumable upload, each aimed at a full URL given through
 * @Url, which replaces the Retrofit base URL. Both emit the whole Response instead of only the
 * body, so the status code and headers stay readable. Every header value is passed in by the
 * caller.
 */
package com.dralavo.storage.upload.gcs.api

import androidx.annotation.Keep
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

@Keep
interface UploadFileApi {
    /**
     * The upload's content type and length travel in the X-Upload headers, apart from the
     * Content-Type and Content-Length of this request's own body.
     */
    @POST
    fun getUploadLocation(
        @Url url: String?,
        @Header("X-Upload-Content-Type") xUploadContentType: String?,
        @Header("X-Upload-Content-Length") xUploadContentLength: String?,
        @Header("Authorization") authorization: String?,
        @Header("Content-Type") contentType: String?,
        @Header("Content-Length") contentTypeLength: String?,
        @Body body: RequestBody?
    ): Observable<retrofit2.Response<ResponseBody>>

    @POST
    fun gcsResumeableUpload(
        @Url uploadUrl: String?,
        @Header("Content-Type") contentType: String?,
        @Header("Content-Length") contentLength: Long,
        @Body body: RequestBody?
    ): Observable<Response<ResponseBody>>?
}
