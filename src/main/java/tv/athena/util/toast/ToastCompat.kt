/*
 * The resource overload resolves the string with the given context and then goes through the text
 * overload, so both overloads build the toast from the application context.
 */
package tv.athena.util.toast

import android.content.Context
import android.widget.Toast

/**
 * Makes the toasts that [ToastUtil] shows; always from the application context.
 */
object ToastCompat {

    fun makeText(context: Context, text: CharSequence, duration: Int): Toast {
        return Toast.makeText(context.applicationContext, text, duration)
    }

    fun makeText(context: Context, resId: Int, duration: Int): Toast {
        return makeText(context, context.getString(resId), duration)
    }
}
