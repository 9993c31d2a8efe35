/*
 * Draws a vertical scroll wheel from layered bitmaps and turns vertical drags into an offset kept
 * between 0 and a maximum, which it reports to a listener both in pixels and as a whole step count
 * of up to 20. setRes must run first: it decodes the bitmaps, converts Builder sizes from dp to
 * pixels, builds the clip paths and the fixed matrices, and sets the maximum and the step size.
 * Touch handling and reset change the offset, then updateMatrices shifts the wheel and point
 * bitmaps up by it and invalidate redraws. Layers are drawn as background, wheel, point, disabled
 * tint and cover, all inside rounded clips.
 */
package com.pririvia.camera.camera.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class PolaroidWheel : View {

    /**
     * Callbacks raised from touch handling: press on down, scroll on each non-zero move with the
     * clamped offset, the drag delta and the truncated step, and release on up with the final
     * offset and step.
     */
    interface WheelListener {
        fun onWheelScroll(offset: Float, delta: Float, step: Int)
        fun onWheelPress()
        fun onWheelRelease(offset: Float, step: Int)
    }

    /**
     * Fraction of finger travel applied to the wheel offset; a 10px drag moves the wheel by 5px.
     */
    private val RUB = 0.5f
    private var listener: WheelListener? = null

    private var mBg: Bitmap? = null
    private var mWheel: Bitmap? = null
    private var mPoint: Bitmap? = null
    private var mPointSelect: Bitmap? = null
    private var mCover: Bitmap? = null

    /**
     * Rounded outer frame that clips everything drawn; rebuilt in setRes.
     */
    private var wholePath: Path = Path()
    /**
     * Rounded window for the wheel bitmap, centered horizontally at wheelDx.
     */
    private var wheelPath: Path = Path()

    private val bgMatrix = Matrix()
    private val wheelMatrix = Matrix()
    private val pointMatrix = Matrix()
    private val pointSelectMatrix = Matrix()
    private val coverMatrix = Matrix()

    private var oldY = 0f
    /**
     * Offset expressed in steps as a fraction (offset / stepDistance); listeners receive it
     * truncated by toInt. It starts at 1, and reset sets it to 0.
     */
    private var zoom = 1f

    private var mMaxTranslateY = 0f
    /**
     * Current scroll offset in pixels, held within 0..mMaxTranslateY by onTouchEvent; larger
     * values move the wheel and point images further up.
     */
    private var mWheelTranslateY = 0f

    private var wheelWidth = 0f
    private var wheelHeight = 0f
    private var insideWidth = 0f
    private var insideHeight = 0f

    private var pointHeight = 0f
    private var pointScale = 0f
    private var pointDx = 0f
    private var pointDy = 0f

    private var wheelScale = 0f
    private var wheelDx = 0f
    private var wheelDy = 0f

    /**
     * The drawing size in pixels comes from these dp values, not from the measured view size; all
     * paths and matrices are laid out inside it.
     */
    private var thisWidth = dp2px(33.13f).toFloat()
    private var thisHeight = dp2px(142.70f).toFloat()

    private val bmpPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#cc000000")
    }

    /**
     * One twentieth of mMaxTranslateY, set in setRes; while it is 0 the step is not recomputed.
     */
    private var stepDistance = 0f
    private var isPress = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    fun getMaxTranslateY(): Float {
        return mMaxTranslateY
    }

    fun setListener(listener: WheelListener) {
        this.listener = listener
    }

    /**
     * Subtracts RUB times the delta, so an upward drag (negative delta) increases the offset, then
     * recomputes the fractional step; offset 57 with stepDistance 10 gives zoom 5.7 and reports
     * step 5.
     */
    private fun scrollWheel(deltaY: Float) {
        mWheelTranslateY -= RUB * deltaY
        if (stepDistance != 0f) {
            zoom = (mWheelTranslateY / stepDistance)
        }
        listener?.onWheelScroll(mWheelTranslateY, deltaY, zoom.toInt())
    }

    /**
     * Rebuilds the wheel and point matrices from scratch, scaling first and then translating, with
     * the offset subtracted from the vertical position so that wheel and point move together. Run
     * it after any change to the offset or to the values set in setRes, and before invalidate.
     */
    private fun updateMatrices() {
        wheelMatrix.reset()
        pointMatrix.reset()
        pointSelectMatrix.reset()

        wheelMatrix.postScale(wheelScale, wheelScale)
        wheelMatrix.postTranslate(wheelDx, wheelDy - mWheelTranslateY)

        if (mPoint != null) {
            pointMatrix.postScale(pointScale, pointScale)
        }
        pointMatrix.postTranslate(pointDx, pointDy - mWheelTranslateY)

        // The selected point reuses the scale computed from the width of the unselected point
        // bitmap.
        if (mPointSelect != null) {
            pointSelectMatrix.postScale(pointScale, pointScale)
        }
        pointSelectMatrix.postTranslate(pointDx, pointDy - mWheelTranslateY)
    }

    /**
     * Rounds half up; at density 3, 33.13dp gives 99.39 + 0.5 = 99.89, truncated to 99.
     */
    fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return

        canvas.drawARGB(0, 0, 0, 0)
        canvas.clipPath(wholePath)
        canvas.save()
        canvas.restore()
        if (mBg != null) {
            canvas.drawBitmap(mBg!!, bgMatrix, bmpPaint)
        }

        if (mWheel != null) {
            // This clip stays in force for every later layer in this pass.
            canvas.clipPath(wheelPath)
            canvas.save()
            canvas.restore()
            canvas.drawBitmap(mWheel!!, wheelMatrix, bmpPaint)
        }
        // While a finger is down, the selected point image replaces the normal one.
        if (!isPress) {
            if (mPoint != null) {
                canvas.drawBitmap(mPoint!!, pointMatrix, bmpPaint)
            }
        } else {
            if (mPointSelect != null) {
                canvas.drawBitmap(mPointSelect!!, pointSelectMatrix, bmpPaint)
            }
        }

        // The disabled state shows as a translucent black tint over the wheel and point, beneath
        // the cover.
        if (!isEnabled) {
            canvas.drawColor(Color.parseColor("#66000000"))
        }

        if (mCover != null) {
            canvas.drawBitmap(mCover!!, coverMatrix, bmpPaint)
        }
    }

    /**
     * A disabled view falls back to default handling; otherwise every event is consumed (returns
     * true), so move and up events keep arriving.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (isEnabled.not()) return super.onTouchEvent(event)

        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    listener?.onWheelPress()
                    // rawY is screen-relative, so the delta does not depend on where the view
                    // itself sits.
                    oldY = event.rawY
                    isPress = true
                }
                MotionEvent.ACTION_MOVE -> {
                    var deltaY = event.rawY - oldY
                    // A zero move returns early and skips the matrix update and redraw.
                    if (deltaY == 0f) return true

                    oldY = event.rawY

                    // When a move would pass a bound, deltaY is rewritten so scrollWheel lands
                    // exactly on it; offset 190, max 200 and deltaY -30 give target 205, so deltaY
                    // becomes (190-200)/0.5 = -20 and the offset ends at 200.
                    val targetTranslateY = mWheelTranslateY - deltaY * RUB
                    if (targetTranslateY >= mMaxTranslateY // 往上滑 超过最大滚动值
                        && deltaY < 0
                    ) {
                        deltaY = (mWheelTranslateY - mMaxTranslateY) / RUB
                    }
                    // The lower bound works the same way: deltaY = offset / RUB brings the offset
                    // to exactly 0.
                    if (targetTranslateY <= 0 && deltaY > 0) {
                        deltaY = (mWheelTranslateY - 0) / RUB
                    }

                    scrollWheel(deltaY)
                }
                MotionEvent.ACTION_UP -> {
                    if (stepDistance != 0f) {
                        zoom = (mWheelTranslateY / stepDistance)
                    }
                    listener?.onWheelRelease(mWheelTranslateY, zoom.toInt())
                    isPress = false
                }
            }
            // Runs for every action that reaches here, including down and up.
            updateMatrices()
            invalidate()
        }
        return true
    }

    /**
     * Returns the wheel to the top with step 0 and does not notify the listener.
     */
    fun reset() {
        zoom = 0f
        mWheelTranslateY = 0f
        updateMatrices()
        invalidate()
    }

    /**
     * Loads the five bitmaps, converts the Builder's dp sizes to pixels, derives all geometry and
     * returns mMaxTranslateY. bgRes, wheelRes and coverRes must decode to bitmaps; pointRes and
     * pointSelectRes may be 0 so that no point is drawn. At density 1 with createDefault, the
     * maximum is 106 - 10 - dp2px(4) = 92 pixels and stepDistance is 4.6.
     */
    fun setRes(
        bgRes: Int,
        wheelRes: Int,
        pointRes: Int,
        pointSelectRes: Int,
        coverRes: Int,
        builder: Builder
    ): Float {
        insideWidth = dp2px(builder.insideWidth).toFloat()
        insideHeight = dp2px(builder.insideHeight).toFloat()
        wheelWidth = dp2px(builder.wheelWidth).toFloat()
        wheelHeight = dp2px(builder.wheelHeight).toFloat()
        pointHeight = dp2px(builder.pointHeight).toFloat()
        var pointStripMargin = dp2px(builder.pointMargin * 2).toFloat() // 刻度条圆点的上下间距
        var outSideRadius = builder.wholeRadius // 外框圆角
        var insideRadius = builder.wheelRadius // 内框圆角
        var coverWidth = dp2px(builder.coverWidth).toFloat()
        var coverHeight = dp2px(builder.coverHeight).toFloat()

        wholePath.reset()
        // Centers the outer frame inside the fixed drawing area.
        var startX = (thisWidth - insideWidth) / 2f
        var startY = (thisHeight - insideHeight) / 2f
        wholePath.addRoundRect(
            startX,
            startY,
            startX + insideWidth,
            startY + insideHeight,
            outSideRadius, outSideRadius,
            Path.Direction.CCW
        )

        mBg = BitmapFactory.decodeResource(resources, bgRes)
        bgMatrix.reset()
        bgMatrix.postScale(
            thisWidth / mBg!!.width,
            thisHeight / mBg!!.height
        )

        mWheel = BitmapFactory.decodeResource(resources, wheelRes)
        wheelDx = (thisWidth - wheelWidth) / 2f
        startY = (thisHeight - wheelHeight) / 2f

        wheelPath.reset()
        wheelPath.addRoundRect(
            wheelDx,
            startY,
            wheelDx + wheelWidth,
            startY + wheelHeight,
            insideRadius,
            insideRadius,
            Path.Direction.CCW
        )

        // The wheel top sits halfway down the gap left by the cover, or by the inner frame when no
        // cover height is given.
        var topDistance = if (coverHeight == 0f) thisHeight - insideHeight else thisHeight - coverHeight
        wheelDy = (topDistance) / 2f
        // The wheel bitmap is scaled to fill wheelWidth, and its drawn height follows the same
        // ratio.
        wheelScale = wheelWidth / mWheel!!.width.toFloat()
        var realWheelHeight = wheelScale * mWheel!!.height

        if (pointRes != 0) {
            mPoint = BitmapFactory.decodeResource(resources, pointRes)
            // The point bitmap is scaled so that its width matches the full drawing width.
            pointScale = thisWidth / mPoint!!.width.toFloat()
        } else {
            mPoint = null
        }
        if (pointSelectRes != 0) {
            mPointSelect = BitmapFactory.decodeResource(resources, pointSelectRes)
        } else {
            mPointSelect = null
        }
        mMaxTranslateY = wheelHeight - pointHeight - pointStripMargin
        stepDistance = mMaxTranslateY / 20
        if (pointHeight != 0f) {
            // Centers the point vertically within the scaled wheel image, then shifts it up by
            // half the gap between the inner frame and the wheel window.
            pointDy = (realWheelHeight - pointHeight) / 2f - (insideHeight - wheelHeight) / 2f
        }

        mCover = BitmapFactory.decodeResource(resources, coverRes)
        coverMatrix.reset()
        // With both cover sizes set, the cover is scaled to them and centered; otherwise it is
        // stretched over the whole drawing area.
        if (coverWidth != 0f && coverHeight != 0f) {
            coverMatrix.postScale(coverWidth / mCover!!.width, coverHeight / mCover!!.height)
            coverMatrix.postTranslate((thisWidth - coverWidth) / 2f, (thisHeight - coverHeight) / 2f)
        } else {
            coverMatrix.postScale(thisWidth / mCover!!.width, thisHeight / mCover!!.height)
        }

        // Keeps the same fractional step when the geometry changes; zoom 5.7 with a new
        // stepDistance of 4.6 puts the offset at 26.22.
        if (mWheelTranslateY > 0) {
            mWheelTranslateY = zoom * stepDistance
        }
        updateMatrices()
        requestLayout()
        return mMaxTranslateY
    }

    fun updateCurState() {
        invalidate()
    }

    /**
     * Sizes are in dp, while the radii are used as given in pixels; setRes reads them once. Cover
     * sizes of 0 select the full-area cover and a wheel top based on the inner frame.
     */
    data class Builder(
        val insideWidth: Float,
        val insideHeight: Float,
        val wheelWidth: Float,
        val wheelHeight: Float,
        val pointHeight: Float,
        val pointMargin: Float,
        val coverWidth: Float = 0f,
        val coverHeight: Float = 0f,
        val wholeRadius: Float = 0f,
        val wheelRadius: Float = 0f
    ) {
        companion object {
            fun createDefault(): Builder {
                return Builder(
                    33.13f, 142.70f,
                    23.00f, 106.00f,
                    10f, 2f,
                    23.57f, 111.80f
                )
            }
            /**
             * Differs from createDefault only in wheel width and height.
             */
            fun createAlternate(): Builder {
                return Builder(
                    33.13f, 142.70f,
                    23.41f, 103.00f,
                    10f, 2f,
                    23.57f, 111.80f
                )
            }
        }
    }
}
