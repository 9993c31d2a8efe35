package app.camera.util

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.BarUtils

object StatusBarUtils : Any() {
    /**
     * Cached top safe inset
     */
    private var safeInsetTop = 0
        set(value) {
            field = value
        }

    fun addTopMargin(tag: View?): Boolean {
        if (tag == null) {
            return false
        }
        // The inset is added on every call, so repeated calls on one view keep growing the margin.
        // A zero cache changes nothing and returns false.
        if (safeInsetTop > 0) {
            val params = tag.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = params.topMargin + safeInsetTop
            tag.layoutParams = params
            return true
        }
        return false
    }

    fun getNotchHeight(context: Context): Int {
        // For example, a 2340 height and 1080 width give a ratio of 2.1667 − 1.7778 = 0.3889, and
        // 61.7 × 0.3889 ≈ 24dp.
        val ratio = ScreenUtils.getRealScreenHeight(context) * 1.0f / ScreenUtils.getScreenWidth() - (16f / 9)
        // 按屏幕高宽比超出 16:9 的部分估算高度
        return ScreenUtils.dpToPx(61.7f * ratio)
    }

    /**
     * Get Android 9.0 notch size. Get the safe area first
     */
    fun getSafeInsetTop(view: View): Int {
        // Only a nonzero value short-circuits, so a device without a cutout re-reads the insets on
        // every call.
        if (safeInsetTop != 0) {
            return safeInsetTop
        }
        // displayCutout exists only from API 28.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            return 0
        }
        // 检测是否存在刘海屏是否获取到安全高度，如果获取到了，便是存在
        val insets = view.rootWindowInsets ?: return 0
        val cutout = insets.displayCutout
        safeInsetTop = cutout?.safeInsetTop ?: 0
        return safeInsetTop
    }

    fun getCachedInsetTop(): Int {
        return safeInsetTop
    }

    fun setCachedInsetTop(top: Int) {
        safeInsetTop = top
    }

    /** The system status bar height in pixels. */
    @JvmStatic
    fun getStatusBarHeight(): Int = BarUtils.getStatusBarHeight()

    /** The system navigation bar height in pixels, as the platform dimension gives it. */
    @JvmStatic
    fun getNavigationBarHeight(context: Context? = null): Int = BarUtils.getNavBarHeight()
}
