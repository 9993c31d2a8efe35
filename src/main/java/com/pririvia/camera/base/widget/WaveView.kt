/*
 * A FrameLayout that rotates itself back and forth about its pivot with an endless ObjectAnimator
 * on ROTATION. startWave always cancels a running swing first, and cancelWave, which also runs on
 * detach, sets rotation back to 0 so the view never stays tilted.
 */
package com.pririvia.camera.base.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Container that sways its content from side to side while startWave() runs (edit mode of a
 * list); direction chooses which way the first swing goes.
 */
class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    enum class Direction { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    var direction = Direction.LEFT_TO_RIGHT

    private var animator: ObjectAnimator? = null

    fun startWave() {
        cancelWave()
        val angle = if (direction == Direction.LEFT_TO_RIGHT) ANGLE else -ANGLE
        // RIGHT_TO_LEFT negates the angle, so it swings from 1.5 to -1.5 degrees instead of -1.5
        // to 1.5, reversing every 140 ms.
        animator = ObjectAnimator.ofFloat(this, View.ROTATION, -angle, angle).apply {
            duration = DURATION
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    fun cancelWave() {
        animator?.cancel()
        animator = null
        rotation = 0f
    }

    override fun onDetachedFromWindow() {
        cancelWave()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val ANGLE = 1.5f
        const val DURATION = 140L
    }
}
