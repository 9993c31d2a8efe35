/*
 * Two helpers for placing an image: one gives the offset that centres the image in a region, the
 * other the bounding size after rotation. Each returns a two-element list with x or width first.
 */
package h.e0.a.a.render.support

import android.graphics.Matrix
import android.graphics.RectF

object GeometryUtils {

    /**
     * 计算图片在区域中居中放置时，其左上角相对 (px, py) 的偏移
     */
    fun computeOffset(rWidth: Int, rHeight: Int, px: Float, py: Float, imgWidth: Int, imgHeight: Int): ArrayList<Int> {
        val rCenterX = rWidth / 2
        val rCenterY = rHeight / 2
        // Example: region 100x80, (px, py) = (10, 5), image 40x20. The centre is (50, 40), so dx =
        // -(10 - 30) = 20 and dy = -(5 - 30) = 25. All the halves use integer division.
        val dx: Float = -(px - (rCenterX - imgWidth / 2))
        val dy: Float = -(py - (rCenterY - imgHeight / 2))
        return ArrayList<Int>().apply {
            add(dx.toInt())
            add(dy.toInt())
        }
    }


    /**
     * 计算旋转之后图片的宽高
     */
    fun computeRotatedSize(imgWidth: Int, imgHeight: Int, angle: Float): ArrayList<Int> {
        val matrix = Matrix()
        val rect = RectF()
        rect.set(0f, 0f, imgWidth.toFloat(), imgHeight.toFloat())
        matrix.reset()
        matrix.setRotate(angle)
        // mapRect replaces rect with the axis-aligned bounds of the rotated rectangle; the angle
        // is in degrees. A 100x50 image at 90 degrees gives 50x100; at 45 degrees each side is
        // about 106.07, truncated to 106.
        matrix.mapRect(rect)
        return ArrayList<Int>().apply {
            add(rect.width().toInt())
            add(rect.height().toInt())
        }
    }
}
