/*
 * Maps an index, or a random pick, to one of five placeholder colour resource ids.
 */
package app.push.notification

import com.midaza.push.R

import java.util.Random

import kotlin.math.max

object PushPlaceholderColors {
    val placeholderColors = intArrayOf(
        R.color.push_placeholderBg1,
        R.color.push_placeholderBg2,
        R.color.push_placeholderBg3,
        R.color.push_placeholderBg4,
        R.color.push_placeholderBg5
    )

    fun colorAt(index: Int): Int {
        // Negative indexes clamp to 0 and others wrap: index 7 gives 7 % 5 = 2, the third colour,
        // and -3 gives the first.
        val safeIndex = max(0, index)

        return placeholderColors[safeIndex % placeholderColors.size]
    }

    fun randomColor(): Int {
        return placeholderColors[Random().nextInt(placeholderColors.size)]
    }
}
