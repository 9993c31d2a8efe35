/*
 * Shows long-duration toasts from text, a string resource or a formatted resource. Every method
 * uses the RuntimeContext context and passes each Toast through SafeToast.hook before calling
 * show. The plain text and resource methods differ only in name. showFormattedToast first builds
 * its text with ResourceUtils.getFormattedString.
 */
package app.file;

import android.widget.Toast;

import androidx.annotation.StringRes;

import app.permission.ResourceUtils;

import com.dralavo.commonutil.system.RuntimeContext;

public class ToastUtil2{

    public static void showResourceToast(@StringRes int resId){
        // Toast.makeText needs a thread with a Looper, so these methods are normally called from
        // the main thread.
        SafeToast.hook(Toast.makeText(RuntimeContext.getContext(), resId, Toast.LENGTH_LONG)).show();
    }

    public static void showTextToast(String text){
        SafeToast.hook(Toast.makeText(RuntimeContext.getContext(), text, Toast.LENGTH_LONG)).show();
    }

    public static void showRes(@StringRes int resId){
        SafeToast.hook(Toast.makeText(RuntimeContext.getContext(), resId, Toast.LENGTH_LONG)).show();
    }

    public static void showText(String text){
        SafeToast.hook(Toast.makeText(RuntimeContext.getContext(), text, Toast.LENGTH_LONG)).show();
    }

    public static void showResMessage(@StringRes int resId){
        SafeToast.hook(Toast.makeText(RuntimeContext.getContext(), resId, Toast.LENGTH_LONG)).show();
    }

    public static void showFormattedToast(@StringRes int resId, Object...args){
        String text = ResourceUtils.getFormattedString(resId, args);
        SafeToast.hook(Toast.makeText(RuntimeContext.getContext(), text, Toast.LENGTH_LONG)).show();
    }

    public static void showTextMessage(String text){
        SafeToast.hook(Toast.makeText(RuntimeContext.getContext(), text, Toast.LENGTH_LONG)).show();
    }

}
