/*
 * Static shortcuts for reading colors, dimensions, drawables, animators and strings from app
 * resources. Every lookup resolves against the Context returned by RuntimeContext.getContext(), so
 * none needs a caller-supplied Context. The results are those of the Android resource APIs, with
 * small adjustments noted on each method.
 */
package app.permission;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.dralavo.commonutil.system.RuntimeContext;

/**
 * 资源工具类
 */
public class ResourceUtils {

    /**
     * 从colors.xml文件读取颜色
     *
     * @param resId
     * @return
     */
    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(getAppContext(), resId);
    }

    /**
     * Shared Context source for the methods that go through ContextCompat.
     */
    public static Context getAppContext() {
        return RuntimeContext.getContext();
    }

    public static int getDimensionPixelSize(@DimenRes int resId) {
        // The cast truncates the float, so 10.7 px becomes 10, unlike
        // Resources.getDimensionPixelSize, which rounds.
        return (int) ResourceUtils.getResources().getDimension(resId);
    }

    /**
     * 从drawable文件中读取图像
     *
     * @param resId
     * @return
     */
    public static Drawable getDrawable(@DrawableRes int resId) {
        return ContextCompat.getDrawable(getAppContext(), resId);
    }

    public static int[] getDrawableSize(int drawable) {
        Drawable d = getDrawable(drawable);
        // Gives {0, 0} when there is no drawable; a drawable with no intrinsic size reports -1 for
        // that side.
        if (null != d) {
            return new int[]{d.getIntrinsicWidth(), d.getIntrinsicHeight()};
        } else {
            return new int[]{0, 0};
        }
    }

    public static Resources getResources() {
        return RuntimeContext.getContext().getResources();
    }

    /**
     * StateListAnimator exists only from Android 5.0, hence the API requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static StateListAnimator loadStateListAnimator(int resId) {
        return AnimatorInflater.loadStateListAnimator(RuntimeContext.getContext(), resId);
    }

    /**
     * 从strings.xml文件读取文本字符
     *
     * @param resId
     * @return
     */
    public static String getString(@StringRes int resId) {
        return getResources().getString(resId);
    }

    public static String getFormattedString(@StringRes int resId, Object... panams) {
        // panams are format arguments substituted into the string resource as in String.format.
        return getResources().getString(resId, panams);
    }
}
