/*
 * Static checks over varargs permission sets. hasSelfPermissions needs every permission granted
 * and verifyPermissions needs every result granted, while the rationale check needs just one
 * permission flagged. The per-permission grant check is delegated to
 * app.permission.PermissionUtils.
 */
package app.permission2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Checks of a permission request over a set of permissions.
 */
public class PermissionUtils {

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // An empty permissions array skips the loop and returns true.
        for (String permission : permissions) {
            if (!app.permission.PermissionUtils.checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty results, as after a cancelled dialog, count as denied.
     */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // One denied entry fails the whole set, e.g. {GRANTED, DENIED} gives false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            // Returns at the first permission that needs a rationale; an empty array gives false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
