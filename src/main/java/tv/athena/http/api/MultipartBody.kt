/*
 * Plain IMultipartBody that stores its four constructor values and returns them unchanged from the
 * getters; the file name may be null.
 */
package tv.athena.http.api

import java.io.File

class MultipartBody(val mContentType:String,val mName:String, val mFileName:String?,val mFile:File):IMultipartBody {

    override fun getMimeType(): String {
       return mContentType
    }
    override fun getName(): String {
        return mName
    }

    override fun getFileName(): String? {
        return mFileName
    }

    override fun getFile(): File {
        return mFile
    }

}
