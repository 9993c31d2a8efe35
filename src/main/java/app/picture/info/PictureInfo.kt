/*
 * Holds a picture's pixel size, rotation in degrees and frame.
 */
package app.picture.info

import com.pririvia.camera.data.api.bean.Frame

data class PictureInfo(val width: Int, val height: Int, val rotate: Float, val frame: Frame)
