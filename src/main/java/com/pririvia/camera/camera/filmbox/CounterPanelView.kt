/*
 * Draws a circular counter dial: the current index is a gold label, with its two previous and two
 * next values beside it in white, each placed by rotating the canvas one slot further around the
 * view centre. setUpDrawing prepares the paint and a one-slot rotate animation, then posts a block
 * that records the view size and plays that spin once. setIndex stores a new index and calls
 * startSpinIfIdle, which starts the spin only when none is running; onAnimationEnd clears
 * animateState so the next change can spin again. onDraw reads the stored index, the total and the
 * measured centre, so positions stay zero until the posted block has run.
 */
package com.pririvia.camera.camera.filmbox

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import androidx.core.content.res.ResourcesCompat

import app.camera.util.BuglyHelper
import app.camera.util.ScreenUtils

import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.util.DeviceAdapter

import kotlin.math.min

/**
 *  The rotating panel counter of counter
 */
class CounterPanelView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private lateinit var mPaint: Paint
    private var mWidth: Float = 0F
    private var mHeight: Float = 0F
    /**
     * Dial radius, half the shorter side; like the other sizes it stays 0 until the posted block
     * in setUpDrawing runs.
     */
    private var mCenter: Float = 0F
    private var mCenterX: Float = 0F
    private var mCenterY: Float = 0F
    /**
     * Slots around the circle; each spans 360/28 ≈ 12.86 degrees, and onDraw visits slots 0
     * through 28.
     */
    private val mInterval = 28
    /**
     * Top of the counter range: labels run 0..mTotalIndex, so with 36 the label after 36 is 00 and
     * the one before 00 is 36.
     */
    private var mTotalIndex = 36
    private var mAnimation: Animation? = null
    private var mCurrentIndex: Int = 0
    /**
     * True from startSpinIfIdle until the animation ends; the first spin, started from the posted
     * block, does not set it.
     */
    var animateState: Boolean = false
        private set
    /**
     * This value and the 360/26 below are replaced in setUpDrawing, by
     * DeviceAdapter.counterPannerInitBias and 360/mInterval.
     */
    private var mInitRotationDegree = 51F
    private var mDegreeUnit = 360F / 26
    private var mTextSize = 30F

    init {
        setUpDrawing()
    }

    private fun setUpDrawing() {
        mPaint = Paint()
        try {
            mPaint.typeface = ResourcesCompat.getFont(context, R.font.counter)
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }
        mPaint.isFakeBoldText = true
        mPaint.isAntiAlias = true
        mDegreeUnit = 360F / mInterval
        // Turns counter-clockwise by one slot about the view's own centre; fillAfter holds the end
        // angle until the next start, which begins again from 0.
        mAnimation = RotateAnimation(0F, -mDegreeUnit, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        mAnimation?.run {
            fillAfter = true
            duration = 500
            interpolator = LinearInterpolator()
            mInitRotationDegree = DeviceAdapter.counterPannerInitBias
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    animateState = false
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })
            // Posted to run on a later pass of the main thread, by which time the view normally
            // has its width and height; read earlier, both are 0.
            post {
                mWidth = this@CounterPanelView.width.toFloat()
                mHeight = this@CounterPanelView.height.toFloat()
                // Example: on a 200×300 view the radius is 100 while the centre is (100, 150).
                mCenter = min(mWidth, mHeight) / 2
                mCenterX = mWidth / 2
                mCenterY = mHeight / 2
                this@CounterPanelView.startAnimation(this)
            }
        }
        mTextSize = ScreenUtils.spToPx(12F)
    }

    /**
     * Each slot rotates the canvas by mInitRotationDegree + mDegreeUnit·(i+1) about the centre and
     * draws its label at the top of the circle, so the rotation alone places it; save/restore per
     * slot keeps rotations from adding up. With total 36 and index 0: slot 26 shows "35 ·", 27 "36
     * ·", 0 "00 ·" in gold, 1 "01 ·", 2 "02 ·".
     */
    override fun onDraw(canvas: Canvas) {
        for (i in 0..mInterval) {
            canvas.apply {
                save()
                rotate(mInitRotationDegree + mDegreeUnit * (i + 1), mCenterX, mCenterY)
                when (i) {
                    0 -> {
                        // Only this branch sets gold, and it also swaps in bebas_neue_regular,
                        // replacing the counter font set in setUpDrawing on every draw.
                        mPaint.color = Color.parseColor("#ab8e4e")
                        try {
                            mPaint.typeface = ResourcesCompat.getFont(context, R.font.bebas_neue_regular)
                        } catch (e: Exception) {
                            BuglyHelper.reportException(e)
                        }
                        val txt = formatIndexLabel(mCurrentIndex)
                        val x = mCenterX - mPaint.measureText(txt) / 2
                        mPaint.textSize = mTextSize
                        // The baseline sits |ascent| below the top of the circle, so before
                        // rotation the glyph tops meet the rim.
                        val y = (mCenterY - mCenter) + kotlin.math.abs(mPaint.ascent())
                        canvas.drawText(txt, x, y, mPaint)
                        restore()
                    }
                    // Slot 26 turns by init + 27 units, two slots before slot 0; it wraps so index
                    // 0 shows total−1 and index 1 shows total. No colour is set here, so it keeps
                    // the white set by the else branch for slots 1–25 earlier in this loop.
                    mInterval - 2 -> {
                        val txt = when (mCurrentIndex) {
                            0 -> {
                                formatIndexLabel(mTotalIndex - 1)
                            }
                            1 -> {
                                formatIndexLabel(mTotalIndex)
                            }
                            else -> {
                                formatIndexLabel(mCurrentIndex - 2)
                            }
                        }
                        val x = mCenterX - mPaint.measureText(txt) / 2
                        mPaint.textSize = mTextSize
                        val y = (mCenterY - mCenter) + kotlin.math.abs(mPaint.ascent())
                        canvas.drawText(txt, x, y, mPaint)
                        restore()
                    }
                    // Slot 27 turns by init + 28 units, which is init + 360°, one slot before slot
                    // 0; index 0 wraps back to total.
                    mInterval - 1 -> {
                        val txt = if (mCurrentIndex == 0) {
                            formatIndexLabel(mTotalIndex)
                        } else {
                            formatIndexLabel(mCurrentIndex - 1)
                        }
                        val x = mCenterX - mPaint.measureText(txt) / 2
                        mPaint.textSize = mTextSize
                        val y = (mCenterY - mCenter) + kotlin.math.abs(mPaint.ascent())
                        canvas.drawText(txt, x, y, mPaint)
                        restore()
                    }
                    else -> {
                        // Slots 3–25 and slot 28 only set white and draw nothing; slots 1 and 2
                        // show the next two values.
                        mPaint.color = Color.WHITE
                        if (i == 1) {
                            // At the top of the range the next two labels wrap to 00 and 01.
                            if (mCurrentIndex == mTotalIndex) {
                                val txt = formatIndexLabel(0)
                                val x = mCenterX - mPaint.measureText(txt) / 2
                                mPaint.textSize = mTextSize
                                val y = (mCenterY - mCenter) + kotlin.math.abs(mPaint.ascent())
                                canvas.drawText(txt, x, y, mPaint)
                            } else {
                                val txt = formatIndexLabel(mCurrentIndex + 1)
                                val x = mCenterX - mPaint.measureText(txt) / 2
                                mPaint.textSize = mTextSize
                                val y = (mCenterY - mCenter) + kotlin.math.abs(mPaint.ascent())
                                canvas.drawText(txt, x, y, mPaint)
                            }
                        }
                        if (i == 2) {
                            if (mCurrentIndex == mTotalIndex) {
                                val txt = formatIndexLabel(1)
                                val x = mCenterX - mPaint.measureText(txt) / 2
                                mPaint.textSize = mTextSize
                                val y = (mCenterY - mCenter) + kotlin.math.abs(mPaint.ascent())
                                canvas.drawText(txt, x, y, mPaint)
                            } else {
                                val txt = formatIndexLabel(mCurrentIndex + 2)
                                val x = mCenterX - mPaint.measureText(txt) / 2
                                mPaint.textSize = mTextSize
                                val y = (mCenterY - mCenter) + kotlin.math.abs(mPaint.ascent())
                                canvas.drawText(txt, x, y, mPaint)
                            }
                        }
                        restore()
                    }
                }
            }
            if (i == mInterval) {
                break
            }
        }
    }

    /**
     * Pads values below 10 to two digits and appends " ·": 7 gives "07 ·", 12 gives "12 ·".
     */
    private fun formatIndexLabel(i: Int): String {
        return if (i < 10) {
            String.format("0%s ·", i)
        } else {
            String.format("%s ·", i)
        }
    }

    /**
     * Sets the wrap point that onDraw reads, so it shows from the next draw.
     */
    fun setTotalIndex(totalIndex: Int) {
        mTotalIndex = totalIndex
    }

    val TAG: String = "CounterPanelView"

    /**
     * Negative values and repeats of the current index are ignored; any other value is stored and
     * spins the dial, unless a spin is already running, in which case only the stored value
     * changes.
     */
    fun setIndex(index: Int) {
        if (index < 0) {
            return
        }
        if (index != mCurrentIndex) {
            mCurrentIndex = index
            startSpinIfIdle()
        }
    }

    /**
     * Calls made during a running 500 ms spin return here, so they do not restart the spin from
     * angle 0.
     */
    private fun startSpinIfIdle() {
        if (animateState) return
        animateState = true
        startAnimation(mAnimation)
    }
}
