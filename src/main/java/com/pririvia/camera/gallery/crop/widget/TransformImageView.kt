package com.pririvia.camera.gallery.crop.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.camera.base.module.crop.launch.CropBitmapDrawable
import crop.launch.ExifUtils
import java.io.File
import java.io.InputStream
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * An image view that shows a bitmap decoded from a Uri through a matrix, and lets that matrix be
 * moved, scaled and rotated.
 */
open class TransformImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    interface TransformImageListener {
        fun onLoadComplete()
        fun onLoadFailure(e: Exception)
        fun onRotate(angle: Float)
        fun onScale(scale: Float)
    }

    protected val currentImageMatrix = Matrix()
    private val matrixValues = FloatArray(9)
    protected var transformImageListener: TransformImageListener? = null

    var imageInputUri: Uri? = null
        private set
    var imageOutputUri: Uri? = null
        private set
    private var maxBitmapWidth = 0f
    private var maxBitmapHeight = 0f
    protected var bitmapLaidOut = false

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setTransformImageListenr(listener: TransformImageListener?) {
        transformImageListener = listener
    }

    /** Largest size the source is decoded at; larger pictures are sampled down. */
    fun setMaxSize(width: Float, height: Float) {
        maxBitmapWidth = width
        maxBitmapHeight = height
    }

    val bitmap: Bitmap?
        get() = (drawable as? CropBitmapDrawable)?.bitmap

    /**
     * Decodes [inputUri] upright and shows it. [reset] false keeps the current position, scale and
     * rotation (the same picture rendered again).
     */
    @JvmOverloads
    fun setImageUri(inputUri: Uri, outputUri: Uri?, reset: Boolean = true) {
        imageInputUri = inputUri
        imageOutputUri = outputUri
        val decoded = try {
            decode(inputUri)
        } catch (e: Exception) {
            transformImageListener?.onLoadFailure(e)
            throw e
        }
        val keep = !reset && bitmapLaidOut
        val keptMatrix = Matrix(currentImageMatrix)
        setImageDrawable(CropBitmapDrawable(resources, decoded))
        if (keep) {
            currentImageMatrix.set(keptMatrix)
            imageMatrix = currentImageMatrix
            transformImageListener?.onLoadComplete()
        } else {
            bitmapLaidOut = false
            if (width > 0 && height > 0) onImageLaidOut() else requestLayout()
        }
    }

    private fun open(uri: Uri): InputStream? =
        if (uri.scheme == null || uri.scheme == "file") File(uri.path!!).inputStream()
        else context.contentResolver.openInputStream(uri)

    private fun decode(uri: Uri): Bitmap {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw IllegalArgumentException("can not decode $uri")
        }
        var sample = 1
        if (maxBitmapWidth > 0 && maxBitmapHeight > 0) {
            while (options.outWidth / sample > maxBitmapWidth || options.outHeight / sample > maxBitmapHeight) {
                sample *= 2
            }
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        val bitmap = open(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalArgumentException("can not decode $uri")
        val degrees = ExifUtils.getRotationDegrees(ExifUtils.getExifOrientation(context, uri))
        if (degrees == 0) return bitmap
        return ExifUtils.rotateBitmap(bitmap, Matrix().apply { postRotate(degrees.toFloat()) })
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if ((changed || !bitmapLaidOut) && drawable != null && width > 0 && height > 0) {
            onImageLaidOut()
        }
    }

    /** The bitmap is placed (fit centre) once the view has a size. */
    protected open fun onImageLaidOut() {
        val d = drawable ?: return
        val w = d.intrinsicWidth.toFloat()
        val h = d.intrinsicHeight.toFloat()
        val scale = minOf(width / w, height / h)
        currentImageMatrix.reset()
        currentImageMatrix.postScale(scale, scale)
        currentImageMatrix.postTranslate((width - w * scale) / 2f, (height - h * scale) / 2f)
        imageMatrix = currentImageMatrix
        bitmapLaidOut = true
        transformImageListener?.onLoadComplete()
    }

    /** The bitmap's bounds mapped into the view. */
    fun getImageRect(): RectF {
        val d = drawable ?: return RectF()
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        currentImageMatrix.mapRect(rect)
        return rect
    }

    val currentScale: Float
        get() {
            currentImageMatrix.getValues(matrixValues)
            val sx = matrixValues[Matrix.MSCALE_X]
            val skx = matrixValues[Matrix.MSKEW_Y]
            return sqrt(sx * sx + skx * skx)
        }

    val currentAngle: Float
        get() {
            currentImageMatrix.getValues(matrixValues)
            return -(Math.toDegrees(atan2(matrixValues[Matrix.MSKEW_X].toDouble(), matrixValues[Matrix.MSCALE_X].toDouble())).toFloat())
        }

    open fun postScale(deltaScale: Float, px: Float, py: Float) {
        if (deltaScale == 0f) return
        currentImageMatrix.postScale(deltaScale, deltaScale, px, py)
        imageMatrix = currentImageMatrix
        transformImageListener?.onScale(currentScale)
    }

    open fun postTranslate(dx: Float, dy: Float) {
        if (dx == 0f && dy == 0f) return
        currentImageMatrix.postTranslate(dx, dy)
        imageMatrix = currentImageMatrix
    }

    open fun postRotate(deltaAngle: Float, px: Float, py: Float) {
        if (deltaAngle == 0f) return
        currentImageMatrix.postRotate(deltaAngle, px, py)
        imageMatrix = currentImageMatrix
        transformImageListener?.onRotate(currentAngle)
    }
}
