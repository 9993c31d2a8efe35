/*
 * Describes one drawable element of a layout as an immutable value: its type, position, size,
 * rotation, text or image source, styling and optional child items. A companion invoke lets
 * callers build an item using any of several alias parameter names, each defaulting to the one
 * before it. For canvas items, eight edge angles in degrees skew the rectangle's corners.
 * getCornerOffsets turns those angles into corner coordinates through tangents, and
 * isCanvasAnglesZero reports whether any skew applies at all.
 */
package com.pririvia.camera.lordevo.model

import android.graphics.Paint
import app.picture.info.PictureInfo
import java.util.ArrayList
import kotlin.math.tan

/**
 * Items form a tree through children. getCornerOffsets returns local coordinates inside the width
 * by height box: even indexes are horizontal and odd indexes are vertical, and a zero angle gives
 * the plain edge. For example, with width 100 and height 50, canvasTopLeftAngle 45 makes index 7
 * equal tan 45° × 100 = 100, and canvasRightTopAngle 45 makes index 4 equal 100 − 50 = 50. The
 * canvas angles and fontRotate can only be set through the primary constructor, because invoke
 * passes none of them.
 */
data class LordeVoItem(
    val type: Type,
    val dx: Float,
    val dy: Float,
    val width: Float = 0f,
    val height: Float = 0f,
    val rotate: Float = 0f,//角度
    val txt: String? = "",
    val imgIndex: Int = 0,
    val resId: Int = 0,

    //自己设定的其他参数
    val paint: Paint? = null,
    val color: String? = null,
    val imageRotate: Float = 0f,
    val imageRadius: Float = 0f,
    val imagePadding: Float = 0f,
    val fontRotate: Float = 0f,
    val canvasTopLeftAngle: Float = 0f,
    val canvasTopRightAngle: Float = 0f,
    val canvasLeftTopAngle: Float = 0f,
    val canvasLeftBottomAngle: Float = 0f,
    val canvasBottomLeftAngle: Float = 0f,
    val canvasBottomRightAngle: Float = 0f,
    val canvasRightTopAngle: Float = 0f,
    val canvasRightBottomAngle: Float = 0f,
    val children: ArrayList<LordeVoItem>? = null
) {
    /**
     * Each alias group defaults to the name before it, so the last name in a chain that the caller
     * passes wins. For example, invoke(Type.IMG, w = 100f) gives width 100, while also passing
     * rwidth = 80f gives 80. dx and dy are taken from rx and ry, which fall back to x and y. The
     * image rotation falls back to picInfo's rotate, or to 0 when picInfo is null.
     */
    companion object {
        /**
         * The names the long-picture styles give these parameters; each one stands for the
         * property it is passed on to. marginRight, marginTop, paddingTop, paddingBottom,
         * shaderIntersection, shaderMinHeight and photoContentOffset have no counterpart in the
         * renderer and are not used.
         */
        operator fun invoke(
            type: Type, x: Float = 0f, y: Float = 0f, w: Float = 0f, h: Float = 0f, rotate: Float = 0f,
            rx: Float = x, ry: Float = y, rwidth: Float = w, rheight: Float = h,
            width: Float = rwidth, height: Float = rheight, rotation: Float = rotate,
            text: String = "", content: String = text, r: String = content, txt: String = r,
            textPaint: Paint? = null, rPaint: Paint? = textPaint, paint: Paint? = rPaint,
            res: Int = 0, resourceId: Int = res, resId: Int = resourceId,
            index: Int = 0, position: Int = index, photoIdx: Int = position, photoIndex: Int = photoIdx,
            imgIndex: Int = photoIndex, picInfo: PictureInfo? = null, degree: Float = picInfo?.rotate ?: 0f,
            imgRotate: Float = degree, radius: Float = 0f, roundCorner: Float = radius,
            borderRadius: Float = roundCorner, padding: Float = 0f, bgcColor: String? = null, color: String? = bgcColor,
            sub: ArrayList<LordeVoItem>? = null, items: ArrayList<LordeVoItem>? = sub,
            elements: ArrayList<LordeVoItem>? = items, childItems: ArrayList<LordeVoItem>? = elements,
            canvasItems: ArrayList<LordeVoItem>? = childItems, children: ArrayList<LordeVoItem>? = canvasItems,
            marginRight: Float = 0f, marginTop: Float = 0f, paddingTop: Float = 0f, paddingBottom: Float = 0f,
            shaderIntersection: Float = 0f, shaderMinHeight: Float = 0f, photoContentOffset: Float = 0f
        ) = LordeVoItem(
            type, rx, ry, width, height, rotation, txt, imgIndex, resId, paint, color,
            imageRotate = imgRotate, imageRadius = borderRadius, imagePadding = padding, children = children
        )
    }

    /**
     * Type selects how an item is drawn, but nothing in this class branches on it.
     */
    enum class Type {
        TXT,
        IMG,
        RES,
        BG,
        BGC,
        CANVAS,
        DRAWABLE
    }

    //角度转换的值
    private fun tanOffset(angle: Float, length: Float): Float =
        (tan(angle / 180f * Math.PI) * length).toFloat()

    /**
     * 所有画布角度是否都为0
     * @return Boolean
     */
    val isCanvasAnglesZero: Boolean
        get() = canvasTopLeftAngle == 0f
                && canvasTopRightAngle == 0f
                && canvasLeftTopAngle == 0f
                && canvasLeftBottomAngle == 0f
                && canvasBottomLeftAngle == 0f
                && canvasBottomRightAngle == 0f
                && canvasRightTopAngle == 0f
                && canvasRightBottomAngle == 0f

    /**
     * 正座标系，宽是从左到右，高是从上到下
     * @return FloatArray
     */
    fun getCornerOffsets(): FloatArray {
        // 角度为0时取原始边界值，否则按角度的正切值偏移
        return floatArrayOf(
            // 0
            (if (canvasLeftBottomAngle == 0f) 0f else 0f + tanOffset(
                canvasLeftBottomAngle,
                height
            )),
            // 1
            (if (canvasTopRightAngle == 0f) 0f else 0f - tanOffset(canvasTopRightAngle, width)),
            // 2
            (if (canvasLeftTopAngle == 0f) 0f else 0f + tanOffset(canvasLeftTopAngle, height)),
            // 3
            (if (canvasBottomRightAngle == 0f) height + 0f else height + 0f - tanOffset(
                canvasBottomRightAngle,
                width
            )),
            // 4
            (if (canvasRightTopAngle == 0f) width + 0f else width + 0f - tanOffset(
                canvasRightTopAngle,
                height
            )),
            // 5
            (if (canvasBottomLeftAngle == 0f) height + 0f else height + 0f - tanOffset(
                canvasBottomLeftAngle,
                width
            )),
            // 6
            (if (canvasRightBottomAngle == 0f) width + 0f else width + 0f - tanOffset(
                canvasRightBottomAngle,
                height
            )),
            // 7
            (if (canvasTopLeftAngle == 0f) 0f else 0f + tanOffset(canvasTopLeftAngle, width))
        )

    }
}
