/*
 * Keeps a source bitmap mapped through currentImageMatrix so that it covers the crop rectangle
 * handed in by setCropRect, and cuts that rectangle out. The geometry is checked in bitmap pixels:
 * the crop corners are mapped back through the inverted matrix, and their bounding box is compared
 * with the bitmap size. setImageToWrapCropBounds scales the image up until the box fits, then
 * raises it to at least minScale, then shifts it back inside. Both outputs come from cropBitmap,
 * which redraws the bitmap with the same matrix.
 */
package com.pririvia.camera.gallery.crop.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import app.camera.base.module.crop.callback.CropResultCallbackApi
import app.kit.base.feature.crop.callback.CropPreviewCallbackApi
import app.kit.base.feature.crop.callback.CropStatusChangeListener
import app.kit.base.feature.crop.gesture.CropGestureListener
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Keeps the image covering a crop rectangle (set by the overlay) and cuts that rectangle out of
 * the source bitmap, with the current scale and rotation.
 */
open class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TransformImageView(context, attrs, defStyle) {

    /** The overlay is told the target ratio through this. */
    var cropBoundsChangeListener: ((Float) -> Unit)? = null
    /** The overlay is told about a circle mask through this. */
    var circleChangeListener: ((Boolean) -> Unit)? = null

    /**
     * In view pixels; while it is empty, fitting and wrapping do nothing.
     */
    protected val cropRect = RectF()
    /** width / height of the crop area; the overlay places the crop rectangle for it. */
    var targetAspectRatio = 0f
        set(value) {
            field = value
            // Every assignment notifies the listener, including one that sets the same value
            // again.
            cropBoundsChangeListener?.invoke(value)
        }
    private var maxScaleMultiplier = 10f
    private var wrapAnimDuration = 500L
    protected var minScale = 0f
    protected var maxScale = 0f
    var wantCircle = false
        private set
    protected var statusChangeListener: CropStatusChangeListener? = null
    protected var cropGestureListener: CropGestureListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Given a different JVM name because the property's own setter already has the name
     * setStatusChangeListener.
     */
    @JvmName("applyStatusChangeListener")
    fun setStatusChangeListener(listener: CropStatusChangeListener?) {
        statusChangeListener = listener
    }

    @JvmName("applyCropGestureListener")
    fun setCropGestureListener(listener: CropGestureListener?) {
        cropGestureListener = listener
    }

    fun setWantCircle(circle: Boolean) {
        wantCircle = circle
        circleChangeListener?.invoke(circle)
    }

    fun setMaxScaleMultiplier(multiplier: Float) {
        maxScaleMultiplier = multiplier
    }

    fun setImageToWrapCropBoundsAnimaDuration(duration: Long) {
        wrapAnimDuration = duration
    }

    /** Width / height of the loaded bitmap (1 when none is loaded). */
    val sourceAspectRatio: Float
        get() {
            val d = drawable ?: return 1f
            return d.intrinsicWidth.toFloat() / d.intrinsicHeight
        }

    @JvmName("applyTargetAspectRatio")
    fun setTargetAspectRatio(ratio: Float) {
        targetAspectRatio = ratio
    }

    /** Called by the overlay when its crop rectangle changes. */
    fun setCropRect(rect: RectF) {
        cropRect.set(rect)
        // Before the bitmap is laid out there is nothing to fit; onImageLaidOut handles the
        // rectangle later.
        if (drawable != null && bitmapLaidOut) {
            computeScaleBounds()
            setImageToWrapCropBounds(false)
        }
    }

    override fun onImageLaidOut() {
        super.onImageLaidOut()
        // 0 means no ratio was set, so the crop follows the photo's own shape.
        if (targetAspectRatio == 0f) {
            setTargetAspectRatio(sourceAspectRatio)
        }
        if (!cropRect.isEmpty) fitToCropRect()
    }

    private fun fitToCropRect() {
        val d = drawable ?: return
        val w = d.intrinsicWidth.toFloat()
        val h = d.intrinsicHeight.toFloat()
        // The larger ratio makes the image cover the rectangle on both axes. Example: a 4000x3000
        // bitmap and a 1000x1000 crop give max(0.25, 0.333) = 0.333, so the image is 1333x1000 and
        // overhangs about 167 px on each side.
        val scale = max(cropRect.width() / w, cropRect.height() / h)
        currentImageMatrix.reset()
        currentImageMatrix.postScale(scale, scale)
        currentImageMatrix.postTranslate(cropRect.centerX() - w * scale / 2f, cropRect.centerY() - h * scale / 2f)
        imageMatrix = currentImageMatrix
        computeScaleBounds()
    }

    private fun computeScaleBounds() {
        val d = drawable ?: return
        // minScale is the smallest scale at which the bitmap still covers the unrotated crop
        // rectangle; maxScale allows maxScaleMultiplier times that, 10 by default.
        minScale = max(cropRect.width() / d.intrinsicWidth, cropRect.height() / d.intrinsicHeight)
        maxScale = minScale * maxScaleMultiplier
    }

    fun postRotate(deltaAngle: Float) {
        postRotate(deltaAngle, cropRect.centerX(), cropRect.centerY())
    }

    /** The crop rectangle's corners in bitmap pixels. */
    private fun cropCornersInBitmap(): FloatArray {
        val inverse = Matrix()
        // The inverse takes view coordinates back to bitmap pixels, so the corners land on the
        // bitmap even when the image is rotated.
        currentImageMatrix.invert(inverse)
        val pts = floatArrayOf(
            cropRect.left, cropRect.top, cropRect.right, cropRect.top,
            cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom
        )
        inverse.mapPoints(pts)
        return pts
    }

    private fun bounds(pts: FloatArray): RectF {
        // Seeded with the first corner rather than the origin; the result is the axis-aligned box
        // around the crop, which may be rotated.
        val r = RectF(pts[0], pts[1], pts[0], pts[1])
        for (i in pts.indices step 2) r.union(pts[i], pts[i + 1])
        return r
    }

    /** True while the image does not cover the whole crop rectangle. */
    val isNeedToAdjustToCropMinSide: Boolean
        get() {
            val d = drawable ?: return false
            val b = bounds(cropCornersInBitmap())
            // Half a pixel of slack keeps float error from reporting a fit as a miss.
            return b.width() > d.intrinsicWidth + 0.5f || b.height() > d.intrinsicHeight + 0.5f
        }

    /** Scales the image up about the crop centre until it can cover the crop rectangle. */
    fun adjustToCropMinSide() {
        val d = drawable ?: return
        val b = bounds(cropCornersInBitmap())
        // Example: if the box needs 1200 px across a bitmap 1000 px wide, the factor is 1.2, and
        // scaling the image up by 1.2 shrinks the box to 1000 px.
        val factor = max(b.width() / d.intrinsicWidth, b.height() / d.intrinsicHeight)
        if (factor > 1f) postScale(factor, cropRect.centerX(), cropRect.centerY())
    }

    /** Moves (and if needed scales) the image so that it covers the crop rectangle again. */
    @JvmOverloads
    fun setImageToWrapCropBounds(animate: Boolean = true) {
        val d = drawable ?: return
        if (cropRect.isEmpty) return
        if (isNeedToAdjustToCropMinSide) adjustToCropMinSide()
        // Raises the scale to minScale about the crop centre; a minScale of 0 means no bounds have
        // been computed yet.
        if (minScale > 0 && currentScale < minScale) {
            postScale(minScale / currentScale, cropRect.centerX(), cropRect.centerY())
        }
        val b = bounds(cropCornersInBitmap())
        val w = d.intrinsicWidth.toFloat()
        val h = d.intrinsicHeight.toFloat()
        // Each axis is shifted by the amount the box overhangs the bitmap. Example: b.left = -40
        // gives shiftX = 40 bitmap pixels.
        val shiftX = when {
            b.left < 0 -> -b.left
            b.right > w -> w - b.right
            else -> 0f
        }
        val shiftY = when {
            b.top < 0 -> -b.top
            b.bottom > h -> h - b.bottom
            else -> 0f
        }
        if (shiftX == 0f && shiftY == 0f) return
        val v = floatArrayOf(shiftX, shiftY)
        // mapVectors applies scale and rotation but not translation, turning the bitmap-space
        // shift into a view-space one.
        currentImageMatrix.mapVectors(v)
        if (animate && wrapAnimDuration > 0) {
            animate().cancel()
            val fromX = 0f
            android.animation.ValueAnimator.ofFloat(fromX, 1f).apply {
                duration = wrapAnimDuration.coerceAtMost(300)
                var done = 0f
                addUpdateListener {
                    val f = it.animatedValue as Float
                    // Moving the image by -v moves the crop window by +v over the bitmap. Each
                    // frame applies only the step since the last frame, so the steps add up to
                    // exactly -v.
                    postTranslate(-v[0] * (f - done), -v[1] * (f - done))
                    done = f
                }
                wrapAnimator = this
                start()
            }
        } else {
            postTranslate(-v[0], -v[1])
        }
    }

    private var wrapAnimator: android.animation.ValueAnimator? = null

    fun cancelAllAnimations() {
        wrapAnimator?.cancel()
        wrapAnimator = null
    }

    /**
     * The crop rectangle cut from the source bitmap at its own resolution (at most [maxSide] on
     * the longer side when that is above 0).
     */
    private fun cropBitmap(maxSide: Int): Bitmap {
        val source = bitmap ?: throw IllegalStateException("no image loaded")
        if (cropRect.isEmpty) throw IllegalStateException("crop rect is empty")
        // Dividing by currentScale turns view pixels into bitmap pixels. Example: a 500x375 px
        // crop at scale 0.25 becomes 2000x1500; with maxSide 1080 the factor is 0.54, giving
        // 1080x810.
        var outScale = 1f / currentScale
        var outW = cropRect.width() * outScale
        var outH = cropRect.height() * outScale
        if (maxSide > 0 && max(outW, outH) > maxSide) {
            val f = maxSide / max(outW, outH)
            outScale *= f
            outW *= f
            outH *= f
        }
        // Each side is at least 1 px, because createBitmap rejects a zero size.
        val result = Bitmap.createBitmap(outW.roundToInt().coerceAtLeast(1), outH.roundToInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        if (wantCircle) {
            canvas.clipPath(Path().apply {
                addOval(RectF(0f, 0f, result.width.toFloat(), result.height.toFloat()), Path.Direction.CW)
            })
        }
        val m = Matrix(currentImageMatrix)
        // After the image matrix, shifting by the crop's top-left puts the crop corner at the
        // origin, and outScale turns view pixels into output pixels.
        m.postTranslate(-cropRect.left, -cropRect.top)
        m.postScale(outScale, outScale)
        canvas.drawBitmap(source, m, Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG))
        return result
    }

    /** Cuts the crop area out and writes it to the output Uri given with setImageUri. */
    fun cropAndSaveImage(format: Bitmap.CompressFormat, quality: Int, callback: CropResultCallbackApi?) {
        // Stops any wrap animation and snaps the image into bounds, so the matrix is final before
        // it is read.
        cancelAllAnimations()
        setImageToWrapCropBounds(false)
        val output: Uri? = imageOutputUri
        val cropped = try {
            cropBitmap(0)
        } catch (e: Throwable) {
            callback?.onFailure(e)
            return
        }
        // The box's top-left in bitmap pixels is what the callback receives as the crop offset.
        val offset = bounds(cropCornersInBitmap())
        // Compression and the file write run on a new thread; the bitmap was already cut on the
        // calling thread.
        Thread {
            try {
                val path = output?.path ?: throw IllegalArgumentException("output uri is null")
                File(path).parentFile?.mkdirs()
                FileOutputStream(path).use { cropped.compress(format, quality, it) }
                val w = cropped.width
                val h = cropped.height
                // The cut bitmap is owned here and recycled once written, after its size has been
                // read.
                cropped.recycle()
                // Both outcomes are posted to the main looper, so the callback runs on the main
                // thread.
                mainHandler.post { callback?.onSuccess(output, offset.left.roundToInt(), offset.top.roundToInt(), w, h) }
            } catch (e: Throwable) {
                mainHandler.post { callback?.onFailure(e) }
            }
        }.start()
    }

    /** The crop area as a screen-sized bitmap, for rendering a preview. */
    fun cropPreviewImage(callback: CropPreviewCallbackApi?) {
        try {
            val d = drawable ?: throw IllegalStateException("no image loaded")
            val preview = cropBitmap(max(width, height))
            val angle = currentAngle.roundToInt()
            // imageRatio is width * 100 / height, rounded; for example 1080x810 gives 133. The
            // last argument is true for landscape output.
            callback?.onSuccess(preview, d.intrinsicWidth, d.intrinsicHeight, angle,
                (preview.width * 100f / preview.height).roundToInt(), preview.width > preview.height)
        } catch (e: Throwable) {
            callback?.onError(e)
        }
    }
}
