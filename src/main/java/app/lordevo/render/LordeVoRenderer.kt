/*
 * Draws a list of LordeVoItem layout entries onto an Android Canvas, where every position and size
 * is given in design-draft units and multiplied by sizeRatio (mWidth / designDraftWidth) to get
 * pixels. Subclasses supply cropRatio and filmSupportDoubleSize; callers add items, set the design
 * height, then call draw for the preview width or drawOutBmp for a fixed output width. drawItem
 * picks a helper by item type, and all helpers share one Matrix, Path, RectF and three Paints, so
 * only one draw pass should run at a time. CANVAS items draw their children into a layer masked by
 * a four-corner path, using SRC_IN.
 */
package app.lordevo.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.bean.CropRatio
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.model.LordeVoItem
import com.pririvia.camera.lordevo.model.LordeVoItem.Type

import app.camera.util.BuglyHelper
import app.camera.util.DeviceUtils
import app.camera.util.ScreenUtils
import app.bitmap.load.BitmapLoadUtils

abstract class LordeVoRenderer(var context: Context, array: ArrayList<Photo>) {

    companion object {
        /**
         * Pixel format for every bitmap this class creates itself (drawable rasters, padding and
         * rounded-corner copies).
         */
        val config: Bitmap.Config = Bitmap.Config.ARGB_4444
    }

    var data: ArrayList<Photo>? = array

    /**
     * Setter recomputes sizeRatio from the new value before storing it. For example, mWidth 633.6
     * with value 375 gives 1.6896. It is skipped while mWidth is 0, and it does not touch mHeight.
     */
    var designDraftWidth: Float = 375f
        set(value) {
            if (this.mWidth != 0f) {
                sizeRatio = this.mWidth / value
            }
            field = value
        }
    var designDraftHeight: Float = 0f
        set(value) {
            // mHeight is the design height in pixels at the current width. For example, mWidth
            // 633.6, design width 375 and value 1000 give 1689.6. designDraftWidth must be set
            // first, because it is read here.
            this.mHeight = this.mWidth / this.designDraftWidth * value

            field = value
        }

    var isStyleSupportDoubleSize = false

    /**
     * Renamed for the JVM because the property's own setter already takes the name
     * setStyleSupportDoubleSize.
     */
    @JvmName("supportDoubleSize")
    fun setStyleSupportDoubleSize(support: Boolean) {
        isStyleSupportDoubleSize = support
    }

    /**
     * Goes through the designDraftHeight setter, so mHeight is recomputed as well.
     */
    @JvmName("designDraftHeightTo")
    fun setDesignDraftHeight(yOffset: Float) {
        designDraftHeight = yOffset
    }

    private val mBmpPaint = Paint()
    private val mClipPaint = Paint()
    private val mTxtPaint = Paint()
    private val mMatrix = Matrix()
    private val mPath = Path()
    private val mRect = RectF()

    private val mSrcInMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    // Base render width, chosen by the device's memory level
    private val mScreenWidth: Float

    /**
     * Pixel width of the current pass. drawOutBmp replaces it for one pass and then puts it back.
     */
    var mWidth: Float = 0f

    var mHeight: Float = 0f

    /**
     * Converts design units to pixels; every helper multiplies its dx, dy, width, height and text
     * size by this value.
     */
    private var sizeRatio = 0f

    abstract val cropRatio: CropRatio

    abstract fun filmSupportDoubleSize(): Boolean

    val items = ArrayList<LordeVoItem>()

    init {
        val memoryLevel = DeviceUtils.getTotalMemory()
        // Three tiers: 6 or more uses the real screen width, 3 to 5 uses 720, and lower uses 540.
        // The preview width is then 88% of that value, for example 720 × 0.88 = 633.6.
        mScreenWidth = if (memoryLevel >= 6) {
            ScreenUtils.getScreenWidth().toFloat()
        } else if (memoryLevel >= 3) {
            720f
        } else {
            540f
        }
        mWidth = mScreenWidth * 0.88f
        mHeight = 0f
        // designDraftWidth still holds its 375 default here, because its setter has not run yet.
        sizeRatio = mWidth / designDraftWidth
        initPaint()
        items.clear()
    }

    fun add(item: LordeVoItem) {
        items.add(item)
    }

    /**
     * Builds a closed quadrilateral from the item's eight corner values, read as (x, y) pairs in
     * order, scaled to pixels. The path is in the item's local space, since drawCanvas has already
     * translated and rotated the canvas.
     */
    private fun calItemPath(item: LordeVoItem) {
        val offsets = item.getCornerOffsets()
        mPath.reset()
        mPath.moveTo(offsets[0] * sizeRatio, offsets[1] * sizeRatio)
        mPath.lineTo(offsets[2] * sizeRatio, offsets[3] * sizeRatio)
        mPath.lineTo(offsets[4] * sizeRatio, offsets[5] * sizeRatio)
        mPath.lineTo(offsets[6] * sizeRatio, offsets[7] * sizeRatio)
        mPath.close()
    }


    /**
     * Tiles the resource vertically at full render width, scaled uniformly, until the tiles cover
     * mHeight. The last tile may run past the bottom.
     */
    private fun drawBg(canvas: Canvas, id: Int) {
        val options = BitmapFactory.Options()
        val bmp = BitmapFactory.decodeResource(context.resources, id, options)
        val scale = mWidth / options.outWidth
        val bmpHeight = options.outHeight * scale
        var top = 0f
        while (top < mHeight) {
            mMatrix.reset()
            mMatrix.postScale(scale, scale)
            mMatrix.postTranslate(0f, top)
            canvas.drawBitmap(bmp, mMatrix, mBmpPaint)
            top += bmpHeight
        }
        bmp.recycle()
    }

    private fun drawBgc(canvas: Canvas, dx: Float, dy: Float, width: Float, height: Float, color: String?) {
        if (color == null) return
        mBmpPaint.color = Color.parseColor(color)
        // A width or height of 0 or less means the shape fills the full render width or height.
        // parseColor can set alpha on the shared paint, so alpha is reset to opaque afterwards for
        // the draws that follow.
        val w = if (width <= 0) mWidth else width * sizeRatio
        val h = if (height <= 0) mHeight else height * sizeRatio
        val realDx = dx * sizeRatio
        val realDy = dy * sizeRatio
        canvas.drawRect(realDx, realDy, w + realDx, h + realDy, mBmpPaint)
        mBmpPaint.alpha = 255
    }

    private fun drawBitmap(canvas: Canvas, bitmap: Bitmap, dx: Float, dy: Float, width: Float, height: Float, rotate: Float, paint: Paint?, type: Type) {
        var mPaint = paint ?: mBmpPaint
        // A width or height of exactly 0 keeps the bitmap's own pixel size, without applying
        // sizeRatio.
        val w = if (width == 0f) bitmap.width.toFloat() else width * sizeRatio
        val h = if (height == 0f) bitmap.height.toFloat() else height * sizeRatio
        val realDx = dx * sizeRatio
        val realDy = dy * sizeRatio
        // Double-size cropping runs only when the style does not support double size. The two
        // scale factors below then stretch the cropped bitmap to exactly w × h.
        val processBitmap = if (!isStyleSupportDoubleSize) processDoubleSize(bitmap, type, w, h) else bitmap
        val t1 = w / processBitmap.width
        val t2 = h / processBitmap.height
        mMatrix.reset()
        // Rotation is about the center of the target size. It is applied after the non-uniform
        // scale, so the rotation acts in the target space.
        mMatrix.postScale(t1, t2)
        mMatrix.postRotate(rotate, w / 2, h / 2)
        mMatrix.postTranslate(realDx, realDy)
        canvas.drawBitmap(processBitmap, mMatrix, mPaint)
        // The bitmap is recycled after drawing, so callers must not use the bitmap they passed in
        // afterwards.
        try {
            processBitmap.recycle()
        } catch (pE: Exception) {
            pE.printStackTrace()
        }
    }

    private fun drawCanvas(canvas: Canvas, item: LordeVoItem) {
        // Items whose scaled width or height truncates to 0 are logged, reported through
        // BuglyHelper and skipped entirely, along with their children.
        val w = (item.width * sizeRatio).toInt()
        val h = (item.height * sizeRatio).toInt()
        if (w == 0 || h == 0) {
            val msg = "long picture render width:$w,height:$h,itemWidth:${item.width},itemHeight:${item.height},mWidth:$mWidth,designWidth:$designDraftWidth"
            LogUtils.i(msg)
            BuglyHelper.reportException(IllegalArgumentException(msg))
            return
        }
        val realDx = item.dx * sizeRatio
        val realDy = item.dy * sizeRatio
        // Zero-angle canvases just save and restore. Any other canvas gets an offscreen layer the
        // size of the whole render, so the SRC_IN mask affects only this layer.
        val layerID = if (item.isCanvasAnglesZero) {
            canvas.save()
            -1
        } else {
            canvas.saveLayer(0f, 0f, mWidth, mHeight, null)
        }
        canvas.translate(realDx, realDy)
        // Rotation is about the center of the item's scaled size, after moving the origin to the
        // item's offset.
        canvas.rotate(item.rotate, (w / 2).toFloat(), (h / 2).toFloat())
        val mPaint = if (item.isCanvasAnglesZero) {
            mBmpPaint
        } else {
            // The mask path is drawn with no xfermode, and later draws in this layer use SRC_IN,
            // so children show only inside the path.
            mClipPaint.xfermode = null
            calItemPath(item)
            canvas.drawPath(mPath, mClipPaint)
            mClipPaint.xfermode = mSrcInMode
            mClipPaint
        }
        val children = item.children
        children?.forEach {
            // Re-armed for each child because drawImage clears mClipPaint's xfermode when it
            // finishes.
            if (mPaint == mClipPaint) mClipPaint.xfermode = mSrcInMode
            drawItem(canvas, it, mPaint)
        }
        if (item.isCanvasAnglesZero) {
            canvas.restore()
        } else {
            // Clears the mode so the shared clip paint does not carry SRC_IN into later draws.
            mClipPaint.xfermode = null
            canvas.restoreToCount(layerID)
        }
    }

    private fun drawDrawable(canvas: Canvas, resId: Int, dx: Float, dy: Float, width: Float, height: Float, rotate: Float) {
        // The vector or other drawable is drawn at its intrinsic size into a new bitmap.
        // drawBitmap then scales it to the item size and recycles it.
        val drawable = context.resources.getDrawable(resId, null) ?: return
        val bw = drawable.intrinsicWidth
        val bh = drawable.intrinsicHeight
        val bmp = Bitmap.createBitmap(bw, bh, config) ?: return
        val c = Canvas(bmp)
        drawable.setBounds(0, 0, bw, bh)
        drawable.draw(c)
        drawBitmap(canvas, bmp, dx, dy, width, height, rotate, null, Type.DRAWABLE)
    }

    private fun drawImage(canvas: Canvas, path: String, dx: Float, dy: Float, width: Float, height: Float, rotate: Float = 0f, imageRotate: Float, radius: Float, padding: Float, paint: Paint?) {
        val mPaint = paint ?: mBmpPaint
        val maxWidth = mWidth * 1.5f
        // Decoding is capped at 1.5 × the render width, and the cap height keeps the item's design
        // aspect. For example, a 100×50 item at mWidth 633.6 asks for about 950×475.
        var tempBitmap: Bitmap = BitmapLoadUtils.decodeSampledBitmap(path, maxWidth.toInt(), (height / width * maxWidth).toInt())
                ?: return
        if (padding > 0) {
            val tmpBitmap = Bitmap.createBitmap(tempBitmap.width, tempBitmap.height, config)
            val tempCanvas = Canvas(tmpBitmap)
            val bw = 2f * padding
            val bh = 2f * padding
            // Padding zooms the image about its center inside a bitmap of the same size, so the
            // edges are cropped. For example, width 100, height 50 and padding 5 give max(1.1,
            // 1.2) = 1.2.
            val bs = ((width + bw) / width).coerceAtLeast((height + bh) / height)
            mMatrix.reset()
            mMatrix.postScale(bs, bs, (tempBitmap.width / 2).toFloat(), (tempBitmap.height / 2).toFloat())
            tempCanvas.drawBitmap(tempBitmap, mMatrix, mBmpPaint)
            if (tempBitmap != tmpBitmap) {
                tempBitmap.recycle()
            }
            tempBitmap = tmpBitmap
        }
        // Rounded corners come from an opaque round-rect mask with the image composited over it in
        // SRC_IN. The radius is in bitmap pixels and is not scaled by sizeRatio.
        if (radius > 0) {
            val roundBmp = Bitmap.createBitmap(tempBitmap.width, tempBitmap.height, config)
            val roundCanvas = Canvas(roundBmp)
            roundCanvas.drawARGB(0, 0, 0, 0)
            mBmpPaint.xfermode = null
            roundCanvas.drawRoundRect(RectF(Rect(0, 0, tempBitmap.width, tempBitmap.height)), radius, radius, mBmpPaint)
            mBmpPaint.xfermode = mSrcInMode

            roundCanvas.drawBitmap(tempBitmap, Rect(0, 0, tempBitmap.width, tempBitmap.height), Rect(0, 0, tempBitmap.width, tempBitmap.height), mBmpPaint)
            mBmpPaint.xfermode = null
            if (tempBitmap != roundBmp) {
                tempBitmap.recycle()
            }
            tempBitmap = roundBmp
        }
        // imageRotate turns the pixels themselves before placement, while rotate turns the placed
        // result inside drawBitmap.
        if (imageRotate != 0f) {
            val matrix = Matrix()
            matrix.postRotate(imageRotate)
            tempBitmap = BitmapLoadUtils.transformBitmap(tempBitmap, matrix)
            drawBitmap(canvas, tempBitmap, dx, dy, width, height, rotate, mPaint, Type.IMG)
        } else {
            drawBitmap(canvas, tempBitmap, dx, dy, width, height, rotate, mPaint, Type.IMG)
        }
        if (mPaint == mClipPaint) {
            mClipPaint.xfermode = null
        }
    }

    /**
     * Only IMG items receive the passed paint, which is the clip paint inside a masked CANVAS. All
     * other types draw with their own paints.
     */
    private fun drawItem(canvas: Canvas, item: LordeVoItem, paint: Paint? = null) {
        when (item.type) {
            Type.RES -> drawRes(canvas, item.resId, item.dx, item.dy, item.width, item.height, item.rotate, null)
            Type.TXT -> drawTxt(canvas, item.txt.orEmpty(), item.dx, item.dy, item.paint, item.fontRotate)
            Type.IMG -> {
                // imgIndex selects a photo from data, and that photo's effect path must be
                // non-null.
                val imgPath = data!![item.imgIndex].effect!!
                drawImage(canvas, imgPath, item.dx, item.dy, item.width, item.height, item.rotate, item.imageRotate, item.imageRadius, item.imagePadding, paint)
            }
            Type.BGC -> drawBgc(canvas, item.dx, item.dy, item.width, item.height, item.color)
            Type.BG -> drawBg(canvas, item.resId)
            Type.CANVAS -> drawCanvas(canvas, item)
            Type.DRAWABLE -> drawDrawable(canvas, item.resId, item.dx, item.dy, item.width, item.height, item.rotate)
            else -> {
            }
        }
    }

    private fun drawRes(canvas: Canvas, id: Int, dx: Float, dy: Float, width: Float, height: Float, rotate: Float, paint: Paint?) {
        val bmp = BitmapFactory.decodeResource(context.resources, id)
        drawBitmap(canvas, bmp, dx, dy, width, height, rotate, paint, Type.RES)
    }

    /**
     * The shared text paint copies only size, typeface, color and alignment from the item's paint.
     * The size is scaled by sizeRatio.
     */
    private fun drawTxt(canvas: Canvas, txt: String, dx: Float, dy: Float, paint: Paint?, rotate: Float) {
        val realDx = dx * sizeRatio
        val realDy = dy * sizeRatio
        paint ?: return
        mTxtPaint.textSize = paint.textSize * sizeRatio
        mTxtPaint.typeface = paint.typeface
        mTxtPaint.color = paint.color
        mTxtPaint.textAlign = paint.textAlign
        // Adding the ascent height moves the baseline down, so dy marks the top of the text rather
        // than its baseline.
        val offset = Math.abs(mTxtPaint.fontMetrics.ascent)
        if (rotate != 0f) {
            canvas.save()
            canvas.rotate(rotate, realDx, realDy + offset)
            canvas.drawText(txt, realDx, realDy + offset, mTxtPaint)
            canvas.restore()
        } else {
            canvas.drawText(txt, realDx, realDy + offset, mTxtPaint)
        }
    }

    private fun initPaint() {
        mBmpPaint.isAntiAlias = true
        mBmpPaint.isFilterBitmap = true
        mClipPaint.isAntiAlias = true
        mClipPaint.style = Paint.Style.FILL

        mTxtPaint.isAntiAlias = true
    }

    /**
     * Applies only when the film supports double size, and only to IMG bitmaps. With a 1:1 crop, a
     * non-square bitmap is center-cropped to a square. With a 2:3 crop, a square bitmap keeps
     * two-thirds of its side along the shorter target side. For example, 900×900 into a
     * wider-than-tall target becomes 900×600 starting at y = 150.
     */
    private fun processDoubleSize(bmp: Bitmap, type: Type, bitmapWidth: Float, bitmapHeight: Float): Bitmap {
        if (!filmSupportDoubleSize()) {
            return bmp
        }
        var currentBmp = bmp
        if (currentBmp.width != currentBmp.height && type == Type.IMG && cropRatio == CropRatio.RATIO_1_1) {
            val length = Math.min(currentBmp.width, currentBmp.height)
            currentBmp = Bitmap.createBitmap(currentBmp, (currentBmp.width - length) / 2, (currentBmp.height - length) / 2, length, length)
            bmp.recycle()
        }
        if (bmp.width == bmp.height && type == Type.IMG && cropRatio == CropRatio.RATIO_2_3) {
            val length = (bmp.width * 0.6666666666666666).toInt()
            currentBmp = if (bitmapWidth >= bitmapHeight) {
                Bitmap.createBitmap(bmp, 0, (bmp.height - length) / 2, bmp.width, length)
            } else {
                Bitmap.createBitmap(bmp, (bmp.width - length) / 2, 0, length, bmp.height)
            }
            bmp.recycle()
        }
        return currentBmp
    }


    fun draw(canvas: Canvas) {
        // With no photos nothing is drawn, even items that do not use a photo.
        if (data.isNullOrEmpty()) {
            return
        }
        items.forEach { drawItem(canvas, it) }
    }

    /**
     * Temporarily renders at pBmpWidth. For example, 2160 / 375 gives sizeRatio 5.76 and mHeight =
     * designDraftHeight × 5.76. Afterwards the preview width, ratio and height are restored.
     */
    fun drawOutBmp(canvas: Canvas, pBmpWidth: Float = 2160f) {
        if (data.isNullOrEmpty()) {
            return
        }
        val oldWidth = mWidth
        mWidth = pBmpWidth
        sizeRatio = mWidth / designDraftWidth
        mHeight = designDraftHeight * sizeRatio
        items.forEach { drawItem(canvas, it) }
        mWidth = oldWidth
        sizeRatio = mWidth / designDraftWidth
        mHeight = designDraftHeight * sizeRatio
    }


    /**
     * Same scaling as drawOutBmp. For example, width 2160 with a 375×1000 design gives 5760.
     */
    fun getOutputHeight(outputWidth: Float): Float {
        return (outputWidth / designDraftWidth) * designDraftHeight
    }

    val size: Int
        get() = data?.size ?: 0

    /**
     * Caps the requested width at three times the base width. For example, a base of 720 allows at
     * most 2160.
     */
    fun getSuitableWidth(targetWidth: Float): Float {
        val maxWidth = mScreenWidth * 3
        return if (targetWidth >= maxWidth) maxWidth else targetWidth
    }
}
