// Stand-in for the SVGA player library (com.opensource.svgaplayer, not served). It does not render
// the movie's sprites: it draws one grey disc whose opacity follows the current frame, so a
// playing animation shows.
package com.opensource.svgaplayer

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

open class SVGADrawable(val videoItem: SVGAVideoEntity, val dynamicItem: SVGADynamicEntity) : Drawable() {

    constructor(videoItem: SVGAVideoEntity) : this(videoItem, SVGADynamicEntity())

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF9E9E9E.toInt() }

    var cleared = false
        set(value) {
            field = value
            invalidateSelf()
        }

    var currentFrame = 0
        set(value) {
            field = value
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        if (cleared || videoItem.frames <= 0) {
            return
        }
        // Opacity rises with the frame. With 10 frames, frame 0 gets 64 + 191 * 1 / 10 = 83 and
        // frame 9 gets 255, where the library's drawable paints the movie's sprites instead.
        paint.alpha = 64 + 191 * (currentFrame + 1) / videoItem.frames
        val r = bounds
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), minOf(r.width(), r.height()) / 4f, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
