package com.pririvia.camera.gallery.crop.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.View

/**
 * Dims everything outside the crop rectangle (or circle) and draws its frame and grid. The
 * rectangle is the largest one of the target ratio that fits the view, centred.
 */
class OverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /** Told the new crop rectangle whenever it changes. */
    var overlayViewChangeListener: ((RectF) -> Unit)? = null

    private val cropRect = RectF()
    private var targetAspectRatio = 0f
    private var circle = false
    private var showCropFrame = true
    private var showCropGrid = true
    private var gridRows = 2
    private var gridColumns = 2
    private var dimmedColor = Color.argb(0x8c, 0, 0, 0)
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 2f }
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.argb(0x80, 0xff, 0xff, 0xff); strokeWidth = 1f }
    private val path = Path()

    /** The crop rectangle in this view's coordinates, or null before it is laid out. */
    val cropViewRect: RectF?
        get() = if (cropRect.isEmpty) null else cropRect

    fun setDimmedColor(color: Int) { dimmedColor = color; invalidate() }
    fun setShowCropFrame(show: Boolean) { showCropFrame = show; invalidate() }
    fun setCropFrameColor(color: Int) { framePaint.color = color; invalidate() }
    fun setCropFrameStokeWidth(width: Int) { framePaint.strokeWidth = width.toFloat(); invalidate() }
    fun setShowCropGrid(show: Boolean) { showCropGrid = show; invalidate() }
    fun setCropGridRowCount(count: Int) { gridRows = count; invalidate() }
    fun setCropGridColumnCount(count: Int) { gridColumns = count; invalidate() }
    fun setCropGridColor(color: Int) { gridPaint.color = color; invalidate() }
    fun setCropGridStrokeWidth(width: Int) { gridPaint.strokeWidth = width.toFloat(); invalidate() }

    fun setCircleDimmedLayer(circle: Boolean) {
        this.circle = circle
        invalidate()
    }

    fun setTargetAspectRatio(ratio: Float) {
        targetAspectRatio = ratio
        if (width > 0 && height > 0) setupCropBounds()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed && width > 0 && height > 0) setupCropBounds()
    }

    private fun setupCropBounds() {
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        val ratio = if (targetAspectRatio > 0) targetAspectRatio else w / h
        val cw: Float
        val ch: Float
        if (w / h > ratio) {
            ch = h
            cw = h * ratio
        } else {
            cw = w
            ch = w / ratio
        }
        val l = paddingLeft + (w - cw) / 2f
        val t = paddingTop + (h - ch) / 2f
        cropRect.set(l, t, l + cw, t + ch)
        overlayViewChangeListener?.invoke(RectF(cropRect))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (cropRect.isEmpty) return
        canvas.save()
        path.reset()
        if (circle) path.addOval(cropRect, Path.Direction.CW) else path.addRect(cropRect, Path.Direction.CW)
        @Suppress("DEPRECATION")
        canvas.clipPath(path, Region.Op.DIFFERENCE)
        canvas.drawColor(dimmedColor)
        canvas.restore()
        if (showCropGrid) {
            for (i in 1 until gridRows + 1) {
                val y = cropRect.top + cropRect.height() * i / (gridRows + 1)
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint)
            }
            for (i in 1 until gridColumns + 1) {
                val x = cropRect.left + cropRect.width() * i / (gridColumns + 1)
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint)
            }
        }
        if (showCropFrame) {
            if (circle) canvas.drawOval(cropRect, framePaint) else canvas.drawRect(cropRect, framePaint)
        }
    }
}
