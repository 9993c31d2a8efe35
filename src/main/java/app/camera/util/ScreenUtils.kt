/*
 * Size getters read either the system Resources metrics or utilcode's ScreenUtils on every call.
 * The conversions round dp to whole pixels, and the window helpers change the status bar layout,
 * orientation and cutout use of a window or activity.
 */
package app.camera.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Screen sizes and dp/sp conversions.
 */
object ScreenUtils {

    /**
     * Metrics of Resources.getSystem(), not of any context; dpToPxWithContext reads a given
     * context's resources instead.
     */
    val displayMetrics2: DisplayMetrics
        @JvmName("displayMetrics2") get() = Resources.getSystem().displayMetrics

    @JvmStatic
    fun getDisplayMetrics2(): DisplayMetrics = displayMetrics2

    /**
     * The JvmName getters together with the get functions below give Java callers both
     * screenWidth() and getScreenWidth(), returning the same value.
     */
    val screenWidth: Int
        @JvmName("screenWidth") get() = com.blankj.utilcode.util.ScreenUtils.getScreenWidth()

    val screenHeight: Int
        @JvmName("screenHeight") get() = com.blankj.utilcode.util.ScreenUtils.getScreenHeight()

    @JvmStatic
    fun getScreenWidth(): Int = screenWidth

    @JvmStatic
    fun getScreenHeight(): Int = screenHeight

    /** Height of the whole display, system bars included. */
    @JvmStatic
    fun getRealScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }

    /** Height over width. */
    @JvmStatic
    fun getScreenRatio(): Float = screenHeight.toFloat() / screenWidth

    /** Width over height. */
    @JvmStatic
    fun getScreenRatioInverse(): Float = screenWidth.toFloat() / screenHeight

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
     * plus 0.5 gives 28 px.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * displayMetrics2.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun dpToPxWithContext(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Unlike the dp helpers, this keeps the fractional pixel value and applies the system font
     * scale through the metrics' scaledDensity.
     */
    @JvmStatic
    fun spToPx(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics2)

    /** Lays the content out under a transparent status bar. */
    @JvmStatic
    fun setFullScreen(window: Window) {
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar while the
        // reported insets stay fixed as bars show and hide.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // The window must draw system bar backgrounds for statusBarColor to take effect;
        // transparent then shows the content beneath.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    /** Portrait only, and content may use the display cutout area. */
    @JvmStatic
    fun applyScreenSettings(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Cutout modes exist from Android 9; SHORT_EDGES lets the window extend into a cutout on a
        // short edge, which in portrait is the top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window.attributes = activity.window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }
}

/**
 * Returns the rounded pixel count as a Float: 4f.dpToPx() at density 3 gives 12.5 truncated to 12,
 * so 12f.
 */
fun Float.dpToPx(): Float = ScreenUtils.dpToPx(this).toFloat()
