/*
 * Reads screen size and converts between px, dp and sp using the display metrics of the
 * application Resources returned by getAppResources. Each conversion adds 0.5 and casts, which
 * rounds positive results to the nearest integer.
 */
package app.file;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dralavo.commonutil.system.RuntimeContext;

/**
 * 屏幕相关的一些工具方法
 */
public class DisplayUtils {

    /**
     * 屏幕宽度 px
     */
    public static int getScreenWidth() {
        return getAppResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度 px
     */
    public static int getScreenHeight() {
        return getAppResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕高度 px
     */
    public static int getScreenHeightOf(Context context) {
        // Uses the metrics of the given Context's resources instead of those from getAppResources.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 dp
     */
    public static int pxToDp(float pxValue) {
        final float scale = getAppResources().getDisplayMetrics().density;
        // Example: at density 2.75, 100 px gives 36.36 + 0.5, which becomes 36 dp. For negative
        // input the cast truncates toward zero.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dipToPixels(float dipValue) {
        return dpToPixels(dipValue);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPixels(float dpValue) {
        final float scale = getAppResources().getDisplayMetrics().density;
        // Example: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 sp
     */
    public static int pxToSp(float pxValue) {
        // scaledDensity includes the user's font size setting, so sp results change with it while
        // dp results do not.
        final float fontScale = getAppResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int spToPx(float spValue) {
        final float fontScale = getAppResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static Resources getAppResources() {
        // Every method here except getScreenHeightOf reads through this, so they all depend on the
        // Context that RuntimeContext.getContext() returns.
        return RuntimeContext.getContext().getResources();
    }

}
