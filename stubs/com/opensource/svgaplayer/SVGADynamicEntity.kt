// Stand-in for the SVGA player library (com.opensource.svgaplayer, not served): images that replace
// a named layer of the movie.
package com.opensource.svgaplayer

import android.graphics.Bitmap

open class SVGADynamicEntity {
    val dynamicImage = HashMap<String, Bitmap>()

    fun setDynamicImage(bitmap: Bitmap, forKey: String) {
        dynamicImage[forKey] = bitmap
    }
}
