/*
 * Gson-mapped upload result carrying the "file" and "bs2" strings, both declared non-null.
 */
package com.pririvia.camera.netcenter.api.bean.resp

import com.google.gson.annotations.SerializedName

data class UploadPhotoResp(
    @SerializedName("file")
    val file: String,
    @SerializedName("bs2")
    val bs2: String
)
