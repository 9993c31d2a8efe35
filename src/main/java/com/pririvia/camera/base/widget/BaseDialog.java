/*
 * A Dialog base whose constructor removes the title, clears the window background and inflates the
 * given layout as the content view, so mRootView is set before a subclass constructor body runs.
 * Helpers adjust the window afterwards: gravity, size and dimming. When a subclass overrides
 * isAnimEnabled to false, onStart turns the window animations off. isInvalidContext walks the
 * ContextWrapper chain down to the Activity, so subclasses can check it before showing or
 * dismissing.
 */
package com.pririvia.camera.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Dialog that shows one layout with no title on a transparent window. The layout is inflated in
 * the constructor (inflateLayout), so subclasses can look up its views at once.
 */
public class BaseDialog extends Dialog {

    protected View mRootView;

    public BaseDialog(Context context, int layoutId) {
        // A theme of 0 lets Dialog use the context's default dialog theme.
        this(context, layoutId, 0);
    }

    public BaseDialog(Context context, int layoutId, int themeId) {
        super(context, themeId);
        // Window features must be requested before setContentView, which inflateLayout calls, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        inflateLayout(layoutId);
    }

    protected void inflateLayout(int layoutId) {
        // With a null parent, the root's layout width and height are not applied; the window's
        // size comes from setSize.
        mRootView = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        setContentView(mRootView);
    }

    public View getRootView() {
        return mRootView;
    }

    public void setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    /** Width and height in px, or a LayoutParams constant such as -1 (match parent). */
    public void setSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    /** How far the screen behind the dialog is dimmed, 0 (not at all) to 1 (black). */
    public void setBackgroundAlpha(float alpha) {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(alpha);
        }
    }

    /** True when the dialog's activity is finishing or destroyed, so the window can't be touched. */
    protected boolean isInvalidContext() {
        Context context = getContext();
        // Unwraps wrappers such as a ContextThemeWrapper around the activity. A context with no
        // Activity underneath counts as valid.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    /** False shows and hides the window without its animation. */
    protected boolean isAnimEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null && !isAnimEnabled()) {
            // 0 means no window animation style, so the window appears and disappears at once.
            window.setWindowAnimations(0);
        }
    }
}
