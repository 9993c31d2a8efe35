/*
 * Uses reflection on the InputMethodManager to null out its private fields mCurRootView,
 * mServedView and mNextServedView when they hold a View created with the given context, so the
 * manager stops referencing that View.
 */
package app.camera.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.lang.reflect.Field

object InputMethodHelper : Any() {
    /**
     * 清除InputMethodManager中仍持有该context的View引用，防止内存泄漏
     */
    fun clearInputMethodLeak(context: Context?) {
        if (context == null) {
            return
        }
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val arr = arrayOf("mCurRootView", "mServedView", "mNextServedView")
        var field: Field?
        var obj: Any?
        for (param in arr) {
            try {
                field = imm.javaClass.getDeclaredField(param)
                if (!field.isAccessible) {
                    field.isAccessible = true
                }
                obj = field.get(imm)
                // A View from another context ends the whole loop and leaves later names
                // unchecked; a missing or unreadable field only prints its stack trace before the
                // next name is tried.
                if (obj != null && obj is View) {
                    if (obj.context === context) field.set(imm, null)
                    else break
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
