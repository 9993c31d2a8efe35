/*
 * Shows a builder's layout as a View. The view measures to screen width by the builder's mHeight
 * and hands drawing to the builder. cut renders to an offscreen bitmap at a width the builder
 * picks from a 2160 target. cutBackup captures the view as drawn at screen size.
 */
package com.pririvia.camera.lordevo.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder

class LordeVoView(context: Context, private val mBuilder: LordeVoBaseBuilder) :
        View(context) {
    private var mScreenWidth: Int = 0

    init {
        mScreenWidth = context.resources.displayMetrics.widthPixels

        // Without this the View system may skip onDraw, and nothing would render.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        mBuilder.draw(canvas!!)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored, so the size is always screen width by builder height.
        setMeasuredDimension(mScreenWidth, (mBuilder.mHeight).toInt())
    }

    /**
     * 建议保存2160宽或更高
     */
    fun cut(): Bitmap {
        // The bitmap height comes from getOutputHeight for this same width, so the builder's
        // output layout fills it.
        val width = mBuilder.getSuitableWidth(2160f)

        val bmp = Bitmap.createBitmap(width.toInt(), mBuilder.getOutputHeight(width).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        mBuilder.drawOutBmp(canvas, width)
        return bmp
    }

    fun cutBackup(): Bitmap {
        buildDrawingCache()
        // Same size as onMeasure, so the capture covers the whole view.
        val bmp = Bitmap.createBitmap(mScreenWidth, mBuilder.mHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        draw(canvas)
        return bmp
    }
}
