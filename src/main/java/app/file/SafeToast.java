/*
 * On API level 25 only, replaces a Toast's internal message handler so that exceptions thrown
 * while the toast handles its messages are caught. hook reads Toast's private mTN field and that
 * object's mHandler field by reflection. It caches both Field objects statically for later toasts
 * and swaps in a SafeHandler that delegates to the original. Any reflection failure is ignored,
 * and the toast is returned unmodified.
 */
package app.file;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * <p> 防止7.1.1乱动Toast </p>
 */
public class SafeToast {
    public static final String TAG = "SafeToast";

    public static boolean isNougatMr1() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    public static Field sTnField;
    public static Field sHandlerField;

    /**
     * Must run before hookHandler, which does nothing until both fields are cached.
     */
    public static void hookTn(Toast toast) throws Exception {
        if (sTnField == null) {
            sTnField = Toast.class.getDeclaredField("mTN");
            sTnField.setAccessible(true);
        }
        if (sTnField != null && sHandlerField == null) {
            Object tn = sTnField.get(toast);
            sHandlerField = tn.getClass().getDeclaredField("mHandler");
            sHandlerField.setAccessible(true);
        }
    }

    public static void hookHandler(Toast toast) throws Exception {
        if (sHandlerField != null && sTnField != null) {
            Object tn = sTnField.get(toast);
            Handler originHandler = (Handler) sHandlerField.get(tn);
            // Each toast gets its own SafeHandler around its own original handler; only the Field
            // lookups are shared.
            Handler safeHandler = new SafeHandler(originHandler);
            sHandlerField.set(tn, safeHandler);
        }
    }

    public static Toast hook(Toast toast) {
        if (!isNougatMr1()) {
            return toast;
        }
        try {
            hookTn(toast);
            hookHandler(toast);
        } catch (Throwable e) {
            // 忽略异常，返回原Toast
        }
        return toast;
    }

    public static class SafeHandler extends Handler {
        public Handler target = null;
        public String callerInfo = "";

        public SafeHandler(Handler target) {
            this.target = target;
            // Records the stack frame at index 6 when the stack has more than 6 entries; otherwise
            // callerInfo stays empty.
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length > 6) {
                StackTraceElement caller = traces[6];
                callerInfo = String.format(Locale.US,
                        "%s:%s(%s:%d)",
                        caller.getClassName(),
                        caller.getMethodName(),
                        caller.getFileName(),
                        caller.getLineNumber()
                        );
            }
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Catches Throwable, so errors from the wrapped handler do not propagate out of
                // this dispatch.
                target.dispatchMessage(msg);
            } catch (Throwable e) {
                // 吞掉异常，只生成错误信息
                String error = "SafeToastHandler dispatch Message Error! ### " + callerInfo;
            }
        }
    }
}
