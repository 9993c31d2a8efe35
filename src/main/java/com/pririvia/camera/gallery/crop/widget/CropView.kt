package com.pririvia.camera.gallery.crop.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The crop area: the movable image, the overlay with the crop rectangle above it, and on top an
 * image that shows a rendered preview of the crop until the user touches the image again.
 */
class CropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    val gestureCropImageView = GestureCropImageView(context)
    val overlayView = OverlayView(context)
    private val previewView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_XY
        visibility = View.GONE
    }
    private var overlayChangeListener: ((RectF) -> Unit)? = null

    init {
        addView(gestureCropImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(overlayView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(previewView, LayoutParams(0, 0))
        gestureCropImageView.cropBoundsChangeListener = { ratio -> overlayView.setTargetAspectRatio(ratio) }
        gestureCropImageView.circleChangeListener = { circle -> overlayView.setCircleDimmedLayer(circle) }
        overlayView.overlayViewChangeListener = { rect ->
            gestureCropImageView.setCropRect(rect)
            placePreview(rect)
            overlayChangeListener?.invoke(rect)
        }
    }

    fun setOverlayViewChangeListener(listener: (RectF) -> Unit) {
        overlayChangeListener = listener
    }

    private fun placePreview(rect: RectF) {
        val lp = previewView.layoutParams as LayoutParams
        lp.width = rect.width().toInt()
        lp.height = rect.height().toInt()
        lp.leftMargin = rect.left.toInt()
        lp.topMargin = rect.top.toInt()
        previewView.layoutParams = lp
    }

    /** Shows [bitmap] over the crop rectangle. */
    fun showPreview(bitmap: Bitmap) {
        overlayView.cropViewRect?.let { placePreview(it) }
        previewView.setImageBitmap(bitmap)
        previewView.visibility = View.VISIBLE
    }

    fun dismissPreview() {
        previewView.visibility = View.GONE
    }
}
