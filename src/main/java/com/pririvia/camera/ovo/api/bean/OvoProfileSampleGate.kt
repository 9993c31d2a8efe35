/*
 * Gson bean holding only the profile sample gate url.
 */
package com.pririvia.camera.ovo.api.bean

import com.google.gson.annotations.SerializedName

class OvoProfileSampleGate {
    @SerializedName("url")
    val url: String = ""
}
