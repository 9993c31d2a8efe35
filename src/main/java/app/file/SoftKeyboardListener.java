/*
 * Decides whether the soft keyboard is showing from how far the window's visible frame has shrunk,
 * and reports changes through onKeyboardVisibilityChanged. It must be registered as a global
 * layout listener to be called.
 */
package app.file;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import java.lang.ref.SoftReference;

/**
 * <p> 软键盘显示和隐藏观察者 </p>
 */
public abstract class SoftKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    //当前界面的整体高度
    public int screenHeight = 0;
    //键盘是否弹开
    public boolean keyboardVisible = false;
    /**
     * A soft reference, so the listener does not keep the activity alive; once it is cleared,
     * layouts are ignored.
     */
    public SoftReference<Activity> activityRef;

    public SoftKeyboardListener(Activity activity) {
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        activityRef = new SoftReference<>(activity);
    }

    @Override
    public void onGlobalLayout() {
        Activity activity = activityRef.get();
        if(activity == null){
            return;
        }
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int heightDifference = screenHeight - (r.bottom - r.top);
        boolean flag = true;
        // A shrink of more than a third counts as the keyboard showing. With screenHeight 1920 and
        // a 1100-pixel frame, 820 > 640, so it is visible.
        if(heightDifference <=  screenHeight / 3){
            flag = false;
        }
        if(keyboardVisible != flag){
            keyboardVisible = flag;
            onKeyboardVisibilityChanged(flag);
        }
    }

    public abstract void onKeyboardVisibilityChanged(boolean visible);
}
