/*
 * Shows Android toasts for a string resource id or a literal message, always using the application
 * context from RuntimeInfo rather than a caller's context. The one- and two-argument overloads go
 * through getDefaultToast, which builds a long, centered toast; the duration variants then
 * override the length. The gravity overloads build their own toast at the caller's position
 * instead of centering it. Every public method creates and shows a new toast on each call.
 */
package tv.athena.util.toast

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import tv.athena.util.RuntimeInfo
import kotlin.jvm.JvmStatic

object ToastUtil {

    /**
     * Computed getter, so the context is fetched from RuntimeInfo again on every access rather
     * than cached in the object.
     */
    private val sApplication: Context
        get() = RuntimeInfo.getSAppContext()

    @JvmStatic
    fun showToast(resId: Int) {
        getDefaultToast(resId).show()
    }

    private fun getDefaultToast(resId: Int): Toast {
        // Resolves the resource to text first, so the id path shares the centered default of the
        // String overload.
        val message =  sApplication.getString(resId)
        return getDefaultToast(message)
    }

    private fun getDefaultToast(message: String): Toast {
        val toast = ToastCompat.makeText(sApplication, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)

        return toast
    }

    @JvmStatic
    fun showToast(resId: Int, duration: Int) {
        val toast = getDefaultToast(resId)
        // Replaces the LENGTH_LONG set by getDefaultToast while keeping the centered gravity.
        toast.setDuration(duration)
        toast.show()
    }

    @JvmStatic
    fun showToast(resId: Int, gravity: Int, xOffset: Int, yOffset: Int) {
        // Passes the id straight to makeText and skips getDefaultToast, so the toast is not
        // centered unless the given gravity asks for it.
        val toast = ToastCompat.makeText(sApplication, resId, Toast.LENGTH_LONG)
        toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }

    @JvmStatic
    fun showToast(resId: Int, gravity: Int, xOffset: Int, yOffset: Int, duration: Int) {
        val toast = ToastCompat.makeText(sApplication, resId, duration)
        toast.setGravity(gravity, xOffset, yOffset)

        toast.show()
    }

    @JvmStatic
    fun showToast(message: String) {
        getDefaultToast(message).show()
    }

    @JvmStatic
    fun showToast(message: String, duration: Int) {
        val toast = getDefaultToast(message)
        toast.setDuration(duration)
        toast.show()
    }

    @JvmStatic
    fun showToast(message: String, gravity: Int, xOffset: Int, yOffset: Int) {
        val toast = ToastCompat.makeText(sApplication, message, Toast.LENGTH_LONG)
        toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }

    @JvmStatic
    fun showToast(message: String, gravity: Int, xOffset: Int, yOffset: Int, duration: Int) {
        val toast = ToastCompat.makeText(sApplication, message, duration)
        toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }
}
