/*
 * Gathers a wx handle, an email and image files, each paired with a filmTip text, for one upload.
 */
package com.pririvia.camera.netcenter.api.bean

import java.io.File

class UploadWorksData {
    var wx: String = ""
        set(value) {
            field = value
        }

    var email: String = ""
        set(value) {
            field = value
        }

    var images: List<Image> = ArrayList()
        set(value) {
            field = value
        }

    data class Image(val filmTip: String, val image: File)
}
