/*
 * Declares the HTTP calls through annotated interfaces of tv.athena.http. It has a multipart POST
 * upload with extra form fields that yields a String body, a plain GET download, and a GET
 * carrying a Range header to resume a download. Both GETs yield the body as an InputStream.
 */
package tv.athena.filetransfer.impl.iface

import java.io.InputStream
import tv.athena.http.api.IRequest
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.MultipartBody
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.PartList
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParamMap
import tv.athena.http.api.annotations.Url

interface FileTransferApi {
    @Post
    fun uploadFile(
        @Url url: String,
        @PartList file: List<MultipartBody>, @PostParamMap map: HashMap<String, String>
    ): IUpLoadRequest<String>

    @Get
    fun downloadFile(@Url url: String): IRequest<InputStream>

    @Get
    fun downloadContinueFile(@Url url: String, @Header(key = "Range") range: String): IRequest<InputStream>
}
