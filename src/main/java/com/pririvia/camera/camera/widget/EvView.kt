/*
 * Draws a vertical exposure-compensation scale anchored to the view's right edge and maps drag
 * distance to an EV value clamped to -3..3. Callers feed drag deltas through setMoveLength or set
 * a value with setEv; both end in setEv, which clamps, redraws and sends a formatted string to the
 * listener. The draw pass moves the origin to the right edge's vertical midpoint, then paints a
 * zero arrow and nine marks above for positive EV and nine below for negative EV. Shapes are built
 * once in init from dp sizes, so the sizes must be set before the rects and path are.
 */
package com.pririvia.camera.camera.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs
import kotlin.math.min

class EvView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

  @JvmField var evWidth: Float = 0.toFloat()
  @JvmField var evHeight: Float = 0.toFloat()
  @JvmField var markShortLength: Float = 0.toFloat()
  @JvmField var markLongLength: Float = 0.toFloat()
  @JvmField var markLength: Float = 0.toFloat()
  @JvmField var markMargin: Float = 0.toFloat()
  @JvmField var markHeight: Float = 0.toFloat()
  @JvmField var markZeroWidth: Float = 0.toFloat()
  @JvmField var markZeroHeight: Float = 0.toFloat()
  @JvmField var zeroTextHeight: Float = 0.toFloat()
  @JvmField var zeroTextWidth: Float = 0.toFloat()
  @JvmField var zeroLineWidth: Float = 0.toFloat()
  @JvmField var activeColor: Int = 0
  @JvmField var nonActiveMarkColor: Int = 0
  @JvmField var nonActiveZeroMarkColor: Int = 0

  /**
   * Running total of half the drag deltas; it is not clamped, so after passing ±3 a drag must
   * travel back over the excess before ev changes.
   */
  @JvmField var moveLength: Float = 0f
  @JvmField var ev: Float = 0f
  @JvmField val paint = Paint()

  @JvmField val shortMarkRect = RectF()
  @JvmField val longMarkRect = RectF()
  @JvmField val zeroTextRect = RectF()
  @JvmField val zeroPath = Path()

  @JvmField var listener: EvListener? = null

  init {
    init(context)
  }

  /**
   * Truncates toward zero to one decimal and adds a sign, e.g. 1.27 gives "+1.2" and -0.05 gives
   * "+0.0".
   */
  fun getEv(): String {
    val ev = (this.ev * 10).toInt() / 10F
    return if (ev < 0) {
      ev.toString()
    } else if (ev == 0f) {
      "+0.0"
    } else {
      "+" + ev
    }
  }

  public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    evWidth = w.toFloat()
    evHeight = h.toFloat()
  }

  override fun draw(canvas: Canvas?) {
    super.draw(canvas)
    if (canvas == null) {
      return
    }
    // Puts the origin at the right edge's vertical midpoint, so every shape extends left into
    // negative x.
    canvas.translate(evWidth, evHeight / 2)
    this.drawZeroMark(canvas)
    this.drawMarks(canvas, true)
    this.drawMarks(canvas, false)
  }

  fun reset() {
    ev = 0f
    moveLength = 0f
    // Calls setEv so the reset also redraws and notifies the listener.
    setEv(0f)
  }

  fun release() {
    listener = null
  }

  fun setListener(listener: EvListener) {
    this.listener = listener
  }

  private fun initLongMarkRect() {
    longMarkRect.setEmpty()
    // The operator set fills left, top, right and bottom: a bar ending at x=0 and centred on y=0.
    longMarkRect[-markLongLength, -markHeight / 2, 0f] = markHeight / 2
  }

  private fun initShortMarkRect() {
    shortMarkRect.setEmpty()
    shortMarkRect[-markShortLength, -markHeight / 2, 0f] = markHeight / 2
  }

  /**
   * An arrow whose tip is at the origin: a body from -markZeroWidth to -3dp, then a triangle to
   * the tip.
   */
  private fun initZeroPath() {
    zeroPath.reset()
    val triangleLength = toPx(3f)
    zeroPath.moveTo(-markZeroWidth, -markZeroHeight / 2)
    zeroPath.lineTo(-triangleLength, -markZeroHeight / 2)
    zeroPath.lineTo(0f, 0f)
    zeroPath.lineTo(-triangleLength, markZeroHeight / 2)
    zeroPath.lineTo(-markZeroWidth, markZeroHeight / 2)
    zeroPath.close()
  }

  private fun initZeroTextRect() {
    zeroTextRect.setEmpty()
    zeroTextRect[-zeroTextWidth / 2, -zeroTextHeight / 2, zeroTextWidth / 2] = zeroTextHeight / 2
  }

  /**
   * Adds 0.5 for rounding but keeps the fraction, e.g. 5dp at density 2 gives 10.5.
   */
  private fun toPx(dp: Float): Float {
    return if (context == null) {
      dp
    } else {
      0.5f + dp * context.resources.displayMetrics.density
    }
  }

  /**
   * When reverse is true, marks step downward for negative EV; otherwise they step upward for
   * positive EV. The translations add up, so mark i sits below or above mark i-1. save and restore
   * return the origin to the centre for the second call.
   */
  private fun drawMarks(canvas: Canvas, reverse: Boolean) {
    canvas.save()
    var i = 1
    do {
      var translateY: Float
      if (i == 1) {
        translateY = markMargin + markZeroHeight / 2
      } else {
        translateY = markMargin + markHeight
      }
      if (!reverse) {
        translateY = -translateY
      }
      canvas.translate(0f, translateY)

      paint.color = getMarkColor(reverse, i)

      // Marks 3, 6 and 9 are long, one per whole EV step.
      if (i % 3 == 0) {
        canvas.drawRect(longMarkRect, paint)
      } else {
        canvas.drawRect(shortMarkRect, paint)
      }

      i += 1
    } while (i != 9 + 1)
    canvas.restore()
  }


  private fun drawZeroMark(canvas: Canvas) {
    // Draws into a separate layer so that DST_OUT erases only the arrow's pixels when the layer is
    // composited.
    val saved = canvas.saveLayer(-evWidth, -evHeight / 2, 0f, evHeight / 2, null)
    paint.color = getZeroMarkColor()
    paint.xfermode = null
    canvas.drawPath(zeroPath, paint)
    // Moves to the middle of the arrow body, 0.5dp further left, where the rounded outline is cut
    // out.
    canvas.translate(-markZeroWidth / 2 - toPx(0.5f), 0f)
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = zeroLineWidth
    paint.color = activeColor
    canvas.drawRoundRect(zeroTextRect, zeroTextHeight / 2, zeroTextHeight / 2, paint)
    paint.xfermode = null
    canvas.restoreToCount(saved)
    // drawMarks fills its rects, so the stroke style set above must not carry over.
    paint.style = Paint.Style.FILL
  }

  private fun getZeroMarkColor(): Int {
    return if (-0.08f <= ev && ev <= 0.08f) {
      activeColor
    } else {
      nonActiveZeroMarkColor
    }
  }

  private fun getMarkColor(reverse: Boolean, i: Int): Int {
    return when {
      ev > 0 && reverse -> nonActiveMarkColor
      (!reverse && ev < 0) -> nonActiveMarkColor
      (i <= abs(ev).let {
        it.toInt() * 3 + min(((it - it.toInt()) * 10).toInt() / 3, 2)
      }) -> activeColor
      else -> nonActiveMarkColor
    }
  }

  fun setMoveLength(moveLength: Float) {
    // Half the delta is added, so each 2 × markLength pixels of drag changes EV by 1.
    this.moveLength += moveLength / 2
    setEv(this.moveLength / markLength)
  }

  fun setEv(ev: Float) {
    val max = 3f
    val min = -3f
    this.ev = when {
      ev <= min -> min
      ev >= max -> max
      else -> ev
    }
    invalidate()
    listener?.onEvChanged(getEv())
  }

  private fun init(context: Context?) {
    // With no context, every size and colour stays 0.
    if (context == null) return
    markMargin = toPx(5f)
    markShortLength = toPx(2f)
    markLongLength = toPx(7f)
    markHeight = toPx(2f)
    markZeroWidth = toPx(11f)
    markZeroHeight = toPx(7.5f)
    markLength = toPx(20f)
    zeroTextHeight = toPx(4f)
    zeroTextWidth = toPx(5.5f)
    zeroLineWidth = toPx(1f)

    paint.apply {
      isAntiAlias = true
      style = Paint.Style.FILL
    }

    activeColor = Color.parseColor(ACTIVE_COLOR)
    nonActiveMarkColor = Color.parseColor(NON_ACTIVE_MARK_COLOR)
    nonActiveZeroMarkColor = Color.parseColor(NON_ACTIVE_ZERO_MARK_COLOR)

    initShortMarkRect()
    initLongMarkRect()
    initZeroPath()
    initZeroTextRect()
  }

  companion object {
    const val MARK_SIZE = 3
    const val MARK_SHORT_LENGTH = 2f
    const val MARK_LONG_LENGTH = 7f
    const val MARK_HEIGHT = 2f
    const val MARK_ZERO_WIDTH = 11f
    const val MARK_ZERO_HEIGHT = 7.5f
    const val MARK_LENGTH = 20f
    const val MARK_MARGIN = 5f
    const val ZERO_TEXT_HEIGHT = 4f
    const val ZERO_TEXT_WIDTH = 5.5f
    const val ZERO_LINE_WIDTH = 1f
    const val ACTIVE_COLOR = "#FFFFFF"
    const val NON_ACTIVE_MARK_COLOR = "#4CFFFFFF"
    const val NON_ACTIVE_ZERO_MARK_COLOR = "#6BFFFFFF"
  }

  interface EvListener {
    /**
     * call func on EV changed

     * @param ev [String]
     */
    fun onEvChanged(ev: String)
  }
}
