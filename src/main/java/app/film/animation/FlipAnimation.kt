/*
 * View animation that rotates about the horizontal axis through a pivot and swaps which of two
 * views is visible once the angle passes 90 degrees, so one appears to flip into the other.
 * frontFacing sets the direction: true runs from 0 up to the configured angle, and false runs from
 * it back down to 0. The angle and duration live in the companion, shared by all instances, and
 * each new instance overwrites the angle with the device-specific value.
 */
package app.film.animation

import android.graphics.Camera
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import app.util.anim.ElasticInterpolator
import com.pririvia.camera.camera.util.DeviceAdapter

class FlipAnimation(
    private val mFrontView: View,
    private val mBackgroundView: View
) : Animation() {

    private var centerX = 0f
    private var centerY = 0f
    private var camera: Camera? = null
    private var frontFacing: Boolean = true

    init {
        duration = getFlipDuration()
        fillAfter = true
        interpolator = ElasticInterpolator(1f)
        // This writes the shared companion field, so building one instance changes the angle for
        // every instance, including ones already running.
        mFlipDegree = DeviceAdapter.getFlipAnimationDegree()
        // centerY comes from DeviceAdapter rather than the view's height; centerX is set in
        // initialize from the width.
        centerY = DeviceAdapter.getFlipAnimationCenterY()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        super.applyTransformation(interpolatedTime, t)

        // Example with an angle of 105 and interpolatedTime 0.5: front-facing gives 52.5.
        // Back-facing gives 105 − 52.5 = 52.5 at the midpoint, and it ends at 0 when
        // interpolatedTime reaches 1.
        var degree = getConfFlipDegree()
        degree *= interpolatedTime

        if (!frontFacing) {
            degree = getConfFlipDegree() - degree
        }

        // At or past 90 degrees the front view would show its back, so the other view takes its
        // place. With an angle of 105, front-facing ends on the background view.
        if (degree >= 90) {
            mFrontView.visibility = View.GONE
            mBackgroundView.visibility = View.VISIBLE
        } else {
            mFrontView.visibility = View.VISIBLE
            mBackgroundView.visibility = View.GONE
        }

        val matrix = t.matrix
        // camera is only created in initialize, which the Animation framework calls before it
        // applies transformations.
        camera!!.save()
        // Moves the virtual camera farther back along z, which lessens the perspective stretch
        // while the view is rotated.
        camera!!.setLocation(0f, 0f, -50f)
        camera!!.rotateX(degree)
        camera!!.getMatrix(matrix)
        camera!!.restore()

        // Shifting to the pivot before the rotation and back afterwards makes the view rotate
        // about (centerX, centerY) instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)
    }

    fun showFront() {
        frontFacing = true
    }

    fun isFrontFacing(): Boolean {
        return frontFacing
    }

    fun showBack() {
        frontFacing = false
    }

    fun setFrontFacing(front: Boolean) {
        frontFacing = front
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        // Integer division, so a width of 301 gives a centerX of 150.
        centerX = (width / 2).toFloat()
        camera = Camera()
    }

    companion object {
        private var mFlipDegree = 105f // 旋转角度
        private var mFlipDuration = 500L // 翻转时长

        fun getConfFlipDegree(): Float {
            return mFlipDegree
        }

        fun getFlipDuration(): Long {
            return mFlipDuration
        }

        fun setFlipDegree(flipDegree: Float) {
            mFlipDegree = flipDegree
        }

        fun setFlipDuration(flipDuration: Long) {
            mFlipDuration = flipDuration
        }
    }
}
