package app.camera.util

/**
 * 近似相等比较
 *
 * @param krange 误差范围，默认为 1
 */
fun Int.isWithin(other: Int, krange: Float = 1f): Boolean {
    // The Int difference is compared against a Float, so a range of 1 accepts neighbours that
    // differ by at most one.
    return kotlin.math.abs(this - other) <= krange
}
