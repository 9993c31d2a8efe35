/*
 * Small helpers for display density, orientation and whether the screen is on.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.PowerManager;

public class ScreenUtil {

    public static int dpToPx(float dp) {
        // Uses the system resources, so no Context is needed. Adding 0.5 rounds to the nearest
        // pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive reports whether the screen is on; a missing PowerManager reads as off.
        return pm != null && pm.isInteractive();
    }
}
