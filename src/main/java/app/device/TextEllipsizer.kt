/*
 * Measures text and shortens it to fit a width, using one shared Paint whose text size both
 * functions set before measuring. ellipsize removes characters from the end until the remaining
 * prefix plus "..." fits, and returns "..." alone when no prefix fits.
 */
package app.device

import android.graphics.Paint
import app.camera.util.ScreenUtils

object TextEllipsizer {
    private val ellipsis: String = "..."
    private val paint = Paint()

    /**
     * 计算文本占用的宽度
     */
    fun measureTextWidth(textSize: Float, content: String): Float {
        paint.textSize = textSize
        return paint.measureText(content)
    }

    /**
     * 如果文本宽度超过了指定的最大宽度，那么就截断文本附加省略号
     */
    fun ellipsize(maxWidth: Int, sizeDp: Float, content: String): String {
        paint.textSize = ScreenUtils.dpToPx(sizeDp).toFloat()
        val strLength = content.length
        if (paint.measureText(content) <= maxWidth) {
            return content
        }

        val ellipsisWidth = paint.measureText(ellipsis)
        var index = 1
        // index counts the characters removed. For "abcdef", if only "abcd..." fits, index 1 tests
        // "abcde", then index 2 tests "abcd" and stops, giving "abcd...".
        while (index < strLength) {
            val currentCharacter = content[strLength - index]
            // When the first removed character is one that TagUtils.isZeroWidthJoiner flags, one
            // more character is removed so the cut does not fall just before it.
            if (TagUtils.isZeroWidthJoiner(currentCharacter)) {
                index++
            }

            val startIndex = strLength - index
            if (paint.measureText(if (startIndex <= 0) "" else content.subSequence(0, startIndex).toString()) + ellipsisWidth <= maxWidth) {
                break
            }

            index++
        }

        // When no prefix fits, only the ellipsis is returned.
        if (strLength == index || strLength - index <= 0) {
            return ellipsis
        }

        return "${content.subSequence(0, strLength - index)}${ellipsis}"
    }
}
