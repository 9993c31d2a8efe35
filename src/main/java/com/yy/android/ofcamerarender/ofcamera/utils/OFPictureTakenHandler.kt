/*
 * Turns captured image bytes into a PictureResult on a background coroutine. The image and its
 * EXIF data are decoded first, then one rotation is combined from the EXIF orientation, the
 * requested angle and the camera facing. If nothing would change, the decoded result is returned
 * as it is. Otherwise a TransformEffect is rendered through OFRender at the rotated output size,
 * and the result's bitmap, size and EXIF orientation are replaced.
 */
package com.yy.android.ofcamerarender.ofcamera.utils

import androidx.exifinterface.media.ExifInterface
import app.decode.ExifDecoder
import app.effect.config.TransformEffect
import app.effect.size.Size2
import app.effect.texture.Texture
import app.result.PictureResult
import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofrender.OFRender
import h.e0.a.a.render.support.GeometryUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Handles a camera frame, applying size and rotation transformations asynchronously.
 */
object OFPictureTakenHandler {

    /**
     * The front camera subtracts the requested angle and other facings add it. For example, EXIF
     * ROTATE_90 with angle 90 gives 0 for the front camera and 180 for the back.
     */
    private fun rotationFor(mode: FacingMode, angle: Int, exifRotation: Int): Float {
        return when (mode) {
            FacingMode.FACING_FRONT -> {
                exifToDegrees(exifRotation).toFloat() - angle
            }

            else -> {
                exifToDegrees(exifRotation).toFloat() + angle
            }
        }
    }


    /**
     * The work runs on Dispatchers.Default in a new scope of its own, and the caller awaits the
     * returned Deferred.
     */
    fun handleCropAsync(
        facingMode: FacingMode, data: ByteArray, outputWidth: Int, outputHeight: Int,
        rotation: Float, scaleX: Float = 1f, scaleY: Float = 1f
    ): Deferred<PictureResult> = CoroutineScope(Dispatchers.Default).async {
        val result = ExifDecoder.decode(data)

        val sourceBitmap = result.bitmap
        // With no EXIF data this is ORIENTATION_UNDEFINED, which exifToDegrees turns into 0.
        val exifRotation = result.exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            ?: ExifInterface.ORIENTATION_UNDEFINED

        // toInt truncates the angle, so 90.7 becomes 90.
        val pictureRotation = rotationFor(facingMode, rotation.toInt(), exifRotation)

        // Index 0 is read as the width and index 1 as the height.
        val size = GeometryUtils.computeRotatedSize(outputWidth, outputHeight, rotation)
        val rotatedWidth = size[0]
        val rotatedHeight = size[1]

        // The early return happens only when size, rotation and both scales need no change, so the
        // original EXIF is kept.
        if (sourceBitmap.width == rotatedWidth && sourceBitmap.height == rotatedHeight && pictureRotation == 0f && scaleX == 1f && scaleY == 1f) {
            return@async result
        }

        // the two offset arguments after the rotation keep their defaults
        val transformEffect = TransformEffect(
            pictureRotation,
            scaleX = scaleX,
            scaleY = scaleY,
            textures = arrayListOf(Texture(sourceBitmap)),
            textureSize = Size2(rotatedWidth, rotatedHeight)
        )
        val renderResult = OFRender.render(
            arrayListOf(
                transformEffect
            )
        ).await()

        result.bitmap = renderResult
        result.width = rotatedWidth
        result.height = rotatedHeight
        // The rotation is now in the pixels, so orientation is reset to normal and viewers do not
        // rotate the image again.
        result.exif?.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL.toString())
        result
    }


    /**
     * Only the three pure rotations give degrees. Mirrored, transposed, normal and undefined
     * orientations all give 0.
     */
    private fun exifToDegrees(exifOrientation: Int): Float {
        return when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
    }
}
