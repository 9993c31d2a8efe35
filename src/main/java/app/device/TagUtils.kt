/*
 * Recognises U+200D, the joiner that links emoji into one sequence.
 */
package app.device

/**
 * Character checks for tag text.
 */
object TagUtils {

    private const val ZERO_WIDTH_JOINER = '\u200D'

    fun isZeroWidthJoiner(ch: Char): Boolean = ch == ZERO_WIDTH_JOINER
}
