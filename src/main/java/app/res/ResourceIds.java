/*
 * Resource ids kept in static fields: one dimension and five colors, annotated for lint checks and
 * zero until assigned.
 */
package app.res;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;

public class ResourceIds {
    @DimenRes
    public static int dimenRes1;

    @ColorRes
    public static int colorRes1;

    @ColorRes
    public static int colorRes2;

    @ColorRes
    public static int colorRes3;

    @ColorRes
    public static int colorRes4;

    @ColorRes
    public static int colorRes5;
}
