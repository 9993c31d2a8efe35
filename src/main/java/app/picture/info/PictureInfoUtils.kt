/*
 * Reads only an image file's bounds and classifies its short-to-long side ratio into a frame type.
 * It then decides whether the picture needs a -90 degree turn. For films with doubleSize 1 and no
 * ignoreFrame, the film's crop ratio may override the reported size and frame. The object forwards
 * to the top-level function with unchanged arguments.
 */
package app.picture.info

import android.graphics.BitmapFactory
import com.pririvia.camera.data.api.bean.CropRatio
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Frame
import kotlin.math.min

/**
 * Each ratio band spans its value plus or minus 0.05, so when two band values lie within 0.1 of
 * each other, the earlier when branch wins.
 */
private const val TOLERANCE = 0.05f

/**
 * Decode the picture({@param file}) bounds
 * @param file [String]
 * @return [BitmapFactory.Options]
 */
private fun decodeBounds(file: String) = BitmapFactory.Options().apply {
    inJustDecodeBounds = true
    BitmapFactory.decodeFile(file, this)
}

/**
 * Decode the picture width, height, frame, and rotate
 * @param file [String] the picture path
 * @param transformRotate [Boolean] the default true rotates portrait pictures, false rotates landscape ones (square frames never rotate)
 * @param ignoreFrame [Boolean] skip the double size crop of the film
 * @return [PictureInfo]
 */
fun computePictureInfo(
    film: Film?,
    file: String?,
    transformRotate: Boolean = true,
    ignoreFrame: Boolean = false,
): PictureInfo {
    // A null path yields a zero-size FRAME_135 with no rotation.
    if (file == null) return PictureInfo(0, 0, 0f, Frame.FRAME_135)
    val options = decodeBounds(file)
    var width: Int
    var height: Int
    options.run {
        width = outWidth
        height = outHeight
        // Swaps so that width is the shorter side, keeping the ratio at most 1 for either
        // orientation; e.g. 4000x3000 becomes width 3000, height 4000, ratio 0.75.
        if (width > height) with(height) {
            height = width
            width = this
        }
    }
    // If both sides are 0, ratio is NaN, every band comparison is false, and the else branch picks
    // FRAME_135.
    val ratio = width.toFloat() / height
    val frame = when {
        (ratio <= CropRatio.RATIO_1_1.value + TOLERANCE && CropRatio.RATIO_1_1.value - TOLERANCE <= ratio) -> {
            Frame.FRAME_120
        }
        (ratio <= CropRatio.RATIO_2_3.value + TOLERANCE && CropRatio.RATIO_2_3.value - TOLERANCE <= ratio) -> {
            Frame.FRAME_135
        }
        (ratio <= CropRatio.RATIO_6_7.value + TOLERANCE && CropRatio.RATIO_6_7.value - TOLERANCE <= ratio) -> {
            Frame.FRAME_IMAX67
        }
        (ratio <= CropRatio.RATIO_6_17.value + TOLERANCE && CropRatio.RATIO_6_17.value - TOLERANCE <= ratio) -> {
            Frame.FRAME_XPAN
        }
        else -> Frame.FRAME_135
    }

    // Square frames never rotate. Otherwise the unswapped bounds decide: a landscape source
    // rotates only when transformRotate is false, and any other source only when it is true.
    val isRotated = frame != Frame.FRAME_120 &&
            if (options.run { outWidth > outHeight }) transformRotate.not() else transformRotate
    val rotate = if (isRotated) -90f else 0f

    // The decoded, unswapped size is returned when there is no film, when doubleSize is not 1, or
    // when ignoreFrame is set.
    if (film == null || film.doubleSize != 1 || ignoreFrame) {
        return PictureInfo(options.outWidth, options.outHeight, rotate, frame)
    }

    when (film.cropRatio) {
        // Crops to a square of the shorter side with FRAME_120, whatever frame the ratio chose;
        // e.g. 3000x4000 gives 3000x3000.
        CropRatio.RATIO_1_1 -> {
            val w: Int = options.outWidth
            val h: Int = options.outHeight
            val widthHeight = min(w, h)
            return PictureInfo(widthHeight, widthHeight, rotate, Frame.FRAME_120)
        }

        CropRatio.RATIO_2_3 -> {
            val w: Int = options.outWidth
            val h: Int = options.outHeight
            // A square source reports its height as two thirds of its width; e.g. 3000x3000 gives
            // 3000x2000. Non-square sources fall through to the final return.
            if (w == h) {
                return PictureInfo(w, (w * (2.0 / 3)).toInt(), rotate, Frame.FRAME_135)
            }
        }
        else -> {}
    }
    // Other crop ratios keep the decoded size and the detected frame.
    return PictureInfo(options.outWidth, options.outHeight, rotate, frame)
}

/** The callers' entry to [computePictureInfo]. */
object PictureInfoUtils {
    fun computePictureInfo(
        film: Film?,
        file: String?,
        transformRotate: Boolean = true,
        ignoreFrame: Boolean = false,
    ): PictureInfo = app.picture.info.computePictureInfo(film, file, transformRotate, ignoreFrame)
}
