package tv.athena.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import kotlin.jvm.JvmStatic
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

@Deprecated(message = "Old stuff", replaceWith = ReplaceWith("tv.athena.util.common.KeyboardUtils"))
object ImeUtil {
    /**
     * Hide IME in case of the IME is displayed.
     *
     * @param activity activity
     */
    @JvmStatic
    @Deprecated(message = "Old stuff", replaceWith = ReplaceWith("tv.athena.util.common.KeyboardUtils.hideSoftInput()"))
    fun hideIME(activity: Activity) {
        // Only the focused view is used; with no focus nothing is hidden.
        val imm = activity.currentFocus
        imm?.run {
            hideIME(activity, imm)
        }
    }

    /**
     * Show IME for the given view, or the currently focused view if none is given.
     *
     * @param activity
     */
    @JvmStatic
    @Deprecated(message = "Old stuff", replaceWith = ReplaceWith("tv.athena.util.common.KeyboardUtils.showSoftInput()"))
    fun showIME(activity: Activity, view: View?) {
        // Falls back to the focused view; with neither, the call returns without asking the input
        // method manager.
        val curView = view ?: activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(curView, InputMethodManager.SHOW_FORCED)
    }



    /**
     * Runs through the task executor on the UI dispatcher after the given delay in milliseconds,
     * so the view may have detached by then.
     */
    @JvmStatic
    @Deprecated(message = "请在使用的地方使用协程delay调用tv.athena.util.common.KeyboardUtils.showSoftInput()")
    fun showIMEDelay(activity: Activity, view: View, time: Long) {
        heavy {
            showIME(activity, view)
        }.runOn(CoroutinesTask.UI).runDelay(time)
    }

    /**
     * Hide IME in case of the IME is displayed.
     *
     * @param context context
     * @param v       view
     */
    @JvmStatic
    @Deprecated(message = "Old stuff", replaceWith = ReplaceWith("tv.athena.util.common.KeyboardUtils.hideSoftInput()"))
    fun hideIME(context: Context?, v: View?) {
        // A null context or view is ignored rather than treated as an error.
        if (context == null || v == null) {
            return
        }
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags of zero request an unconditional hide for the window owning the view.
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * 显示键盘
     *
     * @param activity activity
     * @param view     需要获取焦点的View
     * @param flag     可选参数
     */
    @JvmStatic
    @Deprecated(message = "Old stuff", replaceWith = ReplaceWith("tv.athena.util.common.KeyboardUtils.showSoftInput()"))
    fun showIME(activity: Activity, view: View?, flag: Int) {
        // Same fallback as the two-argument form, but the caller chooses the show flag instead of
        // SHOW_FORCED.
        val curView = view ?: activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(curView, flag)

    }
}
