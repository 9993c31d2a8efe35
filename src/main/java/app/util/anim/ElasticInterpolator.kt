/*
 * Computes 2^(−10t)·sin((t − f/4)·2π/f) + 1 for input t and factor f.
 */
package app.util.anim

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

/**
 * Overshoots the end and settles on it with a decaying swing; factor is the swing period.
 */
class ElasticInterpolator(private val factor: Float) : Interpolator {
    /**
     * For any factor, input 0 gives sin(−π/2) + 1 = 0. At input 1 the 2^−10 decay leaves the
     * result close to 1.
     */
    override fun getInterpolation(input: Float): Float =
        (2.0.pow(-10.0 * input) * sin((input - factor / 4) * (2 * PI) / factor) + 1).toFloat()
}
