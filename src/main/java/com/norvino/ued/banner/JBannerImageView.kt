/*
 * An image view that scales its drawable again each time its frame is set. It keeps the aspect
 * ratio, fits the drawable inside the area left after padding and writes the result as the image
 * matrix. The drawable is centred horizontally when the height is the limit. The image matrix only
 * takes effect when the scale type is MATRIX.
 */
package com.norvino.ued.banner

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import com.makeramen.roundedimageview.RoundedImageView

class JBannerImageView: RoundedImageView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val frame: Boolean = super.setFrame(l, t, r, b)
        val drawable = getDrawable()
        if (drawable == null) {
            return frame
        }
        val drawableWidth = drawable.getIntrinsicWidth()
        val drawableHeight = drawable.getIntrinsicHeight()
        val width = getWidth() - getPaddingLeft() - getPaddingRight()
        val height = getHeight() - getPaddingTop() - getPaddingBottom()
        val matrix = getMatrix()
        if (matrix == null) {
            return frame
        }

        // Scale by the smaller ratio; when the height limits, also shift horizontally.
        if (width.toFloat() / drawableWidth > height.toFloat() / drawableHeight) {
            val scale = height.toFloat() / drawableHeight
            matrix.setScale(scale, scale, 0f, 0f)

            // The shift is the leftover space halved, so the image is centred horizontally.
            val dx = (width - drawableWidth * scale) / 2
            matrix.postTranslate(dx, 0f)
        } else {
            // When the width limits, the image is pinned to the top left, with no vertical
            // centring.
            val scale = width.toFloat() / drawableWidth
            matrix.setScale(scale, scale, 0f, 0f)

        }
        setImageMatrix(matrix)
        return true
    }
}
