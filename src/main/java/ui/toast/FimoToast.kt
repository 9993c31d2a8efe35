/*
 * Shows toasts built from a custom layout and suppresses a repeat of the same text or string
 * resource while the earlier one is still within its delay. Each show method first calls
 * isDuplicate, which compares the content with lastMessage or lastResId and records it if it is
 * new. The method then builds a FimoToast, shows it and posts clearRunnable on the shared
 * main-looper handler after SHORT_DELAY or LONG_DELAY; the runnable empties both records so that
 * content may show again. The aliases at the end all forward to showShortMessage or
 * showShortResourceIn.
 */
package ui.toast

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import app.camera.util.BuglyHelper
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.common.R

/**
 *
 * 自定义提示消息
 */
class FimoToast : Toast {

    /**
     * These records and the handler are shared by every show call in the process; the handler runs
     * on the main looper, so clearRunnable always runs on the main thread.
     */
    companion object {
        /**
         * 防重复弹出，记录上次提示信息
         */
        private var lastMessage = ""
        /**
         * 防重复弹出，记录上次提示资源
         */
        private var lastResId = 0
        /**
         * 延时清理防重提示
         */
        private val delayHandler = Handler(Looper.getMainLooper())
        /*
         * 保持多久
         */
        private const val SHORT_DELAY: Long = 1900
        /**
         * Milliseconds after showing a long toast before its content may show again; SHORT_DELAY
         * does the same for short ones.
         */
        private const val LONG_DELAY: Long = 3400

        /**
         * 重置防重记录
         */
        private val clearRunnable = Runnable {
            // Clears both records at once, so a pending clear started by a text toast also frees a
            // recorded resource id.
            lastMessage = ""
            lastResId = 0
        }

        /**
         * 判断本条文字或资源与上次展示的是否相同
         *
         * @return 是否重复展示
         */
        private fun isDuplicate(message: String = "", @StringRes resId: Int = 0): Boolean {
            //文本
            if ((lastMessage.isNotEmpty()) && (lastMessage == message)) {
                // A repeat is dropped without refreshing the record or its timer: 'Saved' at 0 ms
                // and again at 1000 ms shows once, and it shows again after the clear at 1900 ms.
                return true
            }
            if (message.isNotEmpty()) {
                lastMessage = message
                // Cancels the clear posted for an earlier toast so it cannot wipe this record
                // early; the caller posts a new one after showing.
                handler.removeCallbacks(clearRunnable)
            }
            //资源
            if ((lastResId > 0) && (lastResId == resId)) {
                // Text-only calls pass resId 0 and resource calls pass empty text, so each check
                // only ever matches its own kind.
                return true
            }
            if (resId > 0) {
                lastResId = resId
                handler.removeCallbacks(clearRunnable)
            }
            return false
        }

        private fun makeResToast(context: Context, @StringRes resId: Int, duration: Int): Toast {
            val result = FimoToast(context)
            // Looks up toast_txt in the layout inflated by the constructor. If the view is absent,
            // the text is not set; if it is a view of another type, the cast throws, which the
            // show methods catch.
            val textView = result.view?.findViewById<View>(R.id.toast_txt) as TextView?
            textView?.setText(resId)

            result.setDuration(duration)
            return result
        }

        private fun makeTextToast(context: Context, message: String, duration: Int): Toast {
            val result = FimoToast(context)
            val textView = result.view?.findViewById<View>(R.id.toast_txt) as TextView?
            if (null != textView) {
                textView.text = message
            }
            result.setDuration(duration)
            return result
        }

        /**
         * 取得全局handler
         */
        val handler: Handler
            get() = delayHandler

        /**
         * 显示短时间ApplicationContext的toast
         *
         * @param msg      内容
         */
        fun showShortMessage(msg: String) {
            try {
                if (isDuplicate(message = msg)) {
                    return
                }
                val context = RuntimeContext.getAppContext().applicationContext
                makeTextToast(context, msg, Toast.LENGTH_SHORT).show()
                // Posted after show, so the window in which a repeat is blocked starts when the
                // toast is displayed.
                handler.postDelayed(clearRunnable, SHORT_DELAY)
            } catch (e: Exception) {
                // Any failure while checking, building or showing is passed to
                // BuglyHelper.reportException instead of reaching the caller.
                BuglyHelper.reportException(e)
            }
        }

        /**
         * 显示长时间Application Context的toast
         *
         * @param resId 内容
         */
        fun showLongResource(@StringRes resId: Int) {
            try {
                if(isDuplicate(resId = resId)) {
                    return
                }
                val context = RuntimeContext.getAppContext().applicationContext
                makeResToast(context, resId, Toast.LENGTH_LONG).show()
                // A long toast keeps its content blocked for LONG_DELAY instead of SHORT_DELAY.
                handler.postDelayed(clearRunnable, LONG_DELAY)
            }catch (e: Exception) {
                BuglyHelper.reportException(e)
            }
        }

        /**
         * 显示短时间toast
         *
         * @param msg      内容
         * @param context 上下文
         */
        fun showShortMessageIn(context: Context, msg: String) {
            try {
                if (isDuplicate(message = msg)) {
                    return
                }
                makeTextToast(context, msg, Toast.LENGTH_SHORT).show()
                handler.postDelayed(clearRunnable, SHORT_DELAY)
            } catch (e: Exception) {
                BuglyHelper.reportException(e)
            }
        }

        /**
         * 显示长时间toast
         *
         * @param resId      内容
         * @param context 上下文
         */
        fun showLongResourceIn(context: Context, @StringRes resId: Int) {
            try {
                if(isDuplicate(resId = resId)) {
                    return
                }
                makeResToast(context, resId, Toast.LENGTH_LONG).show()
                handler.postDelayed(clearRunnable, LONG_DELAY)
            }catch (e: Exception) {
                BuglyHelper.reportException(e)
            }
        }

        /**
         * 显示短时间toast
         *
         * @param resId      内容
         * @param context 上下文
         */
        fun showShortResourceIn(context: Context, @StringRes resId: Int) {
            try {
                if (isDuplicate(resId = resId)) {
                    return
                }
                makeResToast(context, resId, Toast.LENGTH_SHORT).show()
                handler.postDelayed(clearRunnable, SHORT_DELAY)
            } catch (e: Exception) {
                BuglyHelper.reportException(e)
            }
        }

        /**
         * The names below are the ones callers use; each shows a short toast through the methods
         * above (application context unless one is given).
         */
        fun show(@StringRes resId: Int) = showShortResourceIn(RuntimeContext.getAppContext(), resId)

        fun show(context: Context, @StringRes resId: Int) = showShortResourceIn(context, resId)

        fun show(msg: String) = showShortMessage(msg)

        fun showToast(@StringRes resId: Int) = show(resId)

        fun showToast(activity: Context, @StringRes resId: Int) = show(activity, resId)

        fun showText(@StringRes resId: Int) = show(resId)

        fun showStringRes(@StringRes resId: Int) = show(resId)

        fun showResource(@StringRes resId: Int) = show(resId)

        fun showWithContext(context: Context, @StringRes resId: Int) = show(context, resId)

        fun showSuccess(context: Context, @StringRes resId: Int) = show(context, resId)

        fun showResult(activity: Context, @StringRes resId: Int) = show(activity, resId)

        fun showError(context: Context, @StringRes resId: Int) = show(context, resId)

        fun showErrorToast(context: Context, @StringRes resId: Int) = show(context, resId)

        fun showFailToast(context: Context, @StringRes resId: Int) = show(context, resId)

        fun showMessage(msg: String) = showShortMessage(msg)

        fun showErrorText(msg: String) = showShortMessage(msg)

        fun error(msg: String) = showShortMessage(msg)
    }

    //构造方法，使用后可通过toas.show() 调用
    constructor(context: Context) : this(context, R.layout.common_fimo_toast)

    //带layout布局资源，使用后可通过toas.show() 调用
    constructor(context: Context, contentViewId: Int) : super(context.applicationContext)  {
        // Both the Toast and the inflater take the application context, whatever context the
        // caller passes.
        val inflater = context.applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // 项目XML路径
        val view = inflater.inflate(contentViewId, null, false)
        // The layout is inflated with no parent, so layout_ attributes on its root are not
        // applied; this view is the one makeResToast and makeTextToast search for toast_txt.
        this.view = view
        // 在屏幕中间居中显示
        this.setGravity(Gravity.CENTER, 0, 0)
    }

}
