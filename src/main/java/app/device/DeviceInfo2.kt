/*
 * Keeps screen dimensions and scales a view down on screens whose long-to-short ratio is below a
 * fixed limit. init must run first because it fills the size fields and aspectRatio, which the
 * other members read. applyScale then sets scale, and verticalOffset and computeOffset use it to
 * return the space freed by shrinking; both stay 0 while scale is 1.
 */
package app.device

import android.content.Context
import android.view.View
import app.camera.util.ScreenUtils

/**
 * 设备信息
 *
 */
object DeviceInfo2 {

    private val OLD_IPHONE_RATIO = 0.5294117647058824f


    var screenHeight = 0f //宽 short
    var screenWidth = 0f //高 long
    var aspectRatio = 0f //宽高比
    var scale = 1f


    val verticalOffset: Float
        get() = if (scale == 1f || screenHeight == 0f) {
            0f
        } else {
            (1f - scale) * screenHeight / 2f
        }


    fun computeOffset(dp: Int): Float {
        return if (scale == 1f || screenWidth == 0f) {
            0f
        } else {
            (1f - scale) * dp / 2f + (1f - scale) * screenWidth
        }
    }


    //初始化设备尺寸
    fun init(context: Context) {
        // screenHeight gets the short side and screenWidth the real long side. aspectRatio is
        // capped at 0.5625: a 1200 by 1920 screen gives 0.625, which is stored as 0.5625.
        screenHeight = ScreenUtils.getScreenWidth().toFloat()
        screenWidth = ScreenUtils.getRealScreenHeight(context).toFloat()
        aspectRatio = screenHeight / screenWidth
        if (aspectRatio > 0.5625f) aspectRatio = 0.5625f
    }


    /**
     * The cap in init only lowers ratios above 0.5625, and these stay above OLD_IPHONE_RATIO, so
     * the cap never changes this result. Before init the ratio comes from ScreenUtils instead.
     */
    val isTallScreen: Boolean
        get() = if (aspectRatio == 0f) {
            ScreenUtils.getScreenRatioInverse() < OLD_IPHONE_RATIO
        } else {
            aspectRatio < OLD_IPHONE_RATIO
        }




    /** A tablet: the smallest screen side is at least 600 dp. */
    fun isPad(): Boolean = android.content.res.Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    /**
     * Does nothing before init. For 1200 by 1920, the ratio 1.6 is below the limit, so scale is
     * 1920 * 0.5625 / 1200 = 0.9, the height becomes 2133 and verticalOffset is (1 - 0.9) * 1200 /
     * 2 = 60.
     */
    fun applyScale(view: View) {
        if (aspectRatio != 0f && screenHeight != 0f && screenWidth != 0f) {
            val screenAspectRatio = screenWidth / screenHeight
            if (screenAspectRatio < 1.7777778f) {
                //需要适配的机器
                scale = screenWidth * aspectRatio / screenHeight
                val layoutParams = view.layoutParams
                if (null != layoutParams) {
                    layoutParams.height = (screenHeight / aspectRatio).toInt()
                }
                view.scaleX = scale
                view.scaleY = scale
            } else {
                //不需要适配的机器
                scale = 1f
                view.scaleX = 1f
                view.scaleY = 1f
                val layoutParams = view.layoutParams
                if (null != layoutParams) {
                    layoutParams.height = screenWidth.toInt()
                }
            }
        }
    }


}
