// Stand-in for the builder of an immersion status-bar library that the code was built against
// under a minified name (not served). Only the members BaseActivity and BizBaseActivity call; the
// settings are gathered and then applied to the activity's window through the platform API by Y().
package h.o.a

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowInsetsControllerCompat

class e private constructor(private val activity: Activity) {

    private var transparent = false
    private var statusBarColor: Int? = null
    private var darkFont = false
    private var fitsSystemWindows = false
    private var keyboardEnable = false
    private var keyboardListener: h_2? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /** Transparent status bar with the content laid out below it. */
    fun C1(): e = apply { transparent = true }

    /** Status bar colour from a colour resource. */
    fun U0(colorRes: Int): e = apply {
        transparent = false
        statusBarColor = ContextCompat.getColor(activity, colorRes)
    }

    /** Dark (true) or light status bar text and icons. */
    fun h1(dark: Boolean): e = apply { darkFont = dark }

    /** Status bar text colour; the platform only knows dark or light, so a dark colour means dark text. */
    fun I(colorRes: Int): e = apply {
        darkFont = ColorUtils.calculateLuminance(ContextCompat.getColor(activity, colorRes)) < 0.5
    }

    /** Whether the content view keeps clear of the system bars. */
    fun C(fits: Boolean): e = apply { fitsSystemWindows = fits }

    /** Whether the window resizes its content for the soft keyboard. */
    fun x0(enable: Boolean): e = apply { keyboardEnable = enable }

    fun G0(listener: h_2?): e = apply { keyboardListener = listener }

    /** Applies the settings to the window. */
    fun Y() {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decor = window.decorView
        if (transparent) {
            window.statusBarColor = Color.TRANSPARENT
            decor.systemUiVisibility = decor.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            statusBarColor?.let { window.statusBarColor = it }
        }
        WindowInsetsControllerCompat(window, decor).isAppearanceLightStatusBars = darkFont
        activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.let {
            it.fitsSystemWindows = fitsSystemWindows
            it.requestApplyInsets()
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        watchKeyboard(decor)
    }

    private fun watchKeyboard(decor: View) {
        val listener = keyboardListener ?: return
        layoutListener?.let { decor.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        var open = false
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            decor.getWindowVisibleDisplayFrame(visible)
            val rootHeight = decor.rootView.height
            val covered = rootHeight - visible.bottom
            // A keyboard covers far more than a navigation bar does.
            val nowOpen = rootHeight > 0 && covered > rootHeight / 5
            if (nowOpen != open) {
                open = nowOpen
                listener.a(nowOpen, if (nowOpen) covered else 0)
            }
        }
        decor.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /** Stops watching the keyboard. */
    fun B() {
        layoutListener?.let { activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        layoutListener = null
    }

    companion object {
        @JvmStatic
        fun F1(activity: Activity): e = e(activity)
    }
}
