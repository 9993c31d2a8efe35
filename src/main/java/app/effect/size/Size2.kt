/*
 * A mutable width and height pair whose toString prints as Size, not Size2.
 */
package app.effect.size

data class Size2(var width: Int, var height: Int) {
    override fun toString(): String = "Size(width=$width, height=$height)"
}
