/*
 * Maps each image file format to its lowercase extension string and to the matching Bitmap
 * compression format.
 */
package com.pririvia.camera.base.util

import android.graphics.Bitmap

enum class Format(val value: String) {
    JPG("jpg"), PNG("png");

    companion object {
        fun toCompressFormat(format: Format): Bitmap.CompressFormat {
            return when (format) {
                JPG -> Bitmap.CompressFormat.JPEG
                PNG -> Bitmap.CompressFormat.PNG
            }
        }
    }
}
