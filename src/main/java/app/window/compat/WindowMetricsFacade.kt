/*
 * Forwards to WindowMetricsCalculator's static API, and @JvmStatic lets Java callers use these as
 * plain static methods. The test-only pair lets tests swap in a decorator and then restore the
 * default.
 */
package app.window.compat

import androidx.annotation.RestrictTo
import androidx.window.core.ExperimentalWindowApi
import androidx.window.layout.WindowMetricsCalculator
import androidx.window.layout.WindowMetricsCalculatorDecorator

/**
 * Object acting as a Facade to [WindowMetricsCalculator].
 */
object WindowMetricsFacade {
    @JvmStatic
    fun getOrCreate(): WindowMetricsCalculator {
        return WindowMetricsCalculator.getOrCreate()
    }

    /**
     * The override is global and affects every later getOrCreate call until reset is called.
     */
    @RestrictTo(RestrictTo.Scope.TESTS)
    @ExperimentalWindowApi
    @JvmStatic
    fun overrideDecorator(decorator: WindowMetricsCalculatorDecorator) {
        WindowMetricsCalculator.overrideDecorator(decorator)
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    @ExperimentalWindowApi
    @JvmStatic
    fun reset() {
        WindowMetricsCalculator.reset()
    }
}
