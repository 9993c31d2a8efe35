/*
 * Describes one uploaded part: mime type, part name, optional file name and file. The constants
 * are standard multipart content subtypes.
 */
package tv.athena.http.api

import java.io.File

interface IMultipartBody {

    fun getMimeType(): String
    fun getName(): String
    fun getFileName(): String?
    fun getFile(): File


    companion object {
        const val MIXED = "multipart/mixed"
        const val ALTERNATIVE = "multipart/alternative"
        const val DIGEST = "multipart/digest"
        const val PARALLEL = "multipart/parallel"
        const val FORM = "multipart/form-data"
    }
}
