/*
 * Runtime permission helpers for storage and general checks, plus a shortcut to this app's
 * settings page. The request methods check first and start a system request only when storage
 * writing is not yet granted; they return false then, and the answer arrives later in
 * onRequestPermissionsResult under the given request code. isPermissionGranted interprets those
 * results, and openAppSettings covers the case where the user must grant a permission by hand.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

public class PermissionUtils {

    /**
     * Request code that callers can pass as parma and then match in the result callback.
     */
    public static final int STORAGE_REQUEST_CODE = 10087;

    /**
     * True when there is no permission to check, below Android 6.0 where permissions are granted
     * at install, or when the permission is granted.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        return TextUtils.isEmpty(permission) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when storage writing is already allowed; otherwise, on Android 6.0 and later,
     * it starts the request with code parma and returns false.
     */
    public static boolean requestStoragePermission(Activity activity, int parma) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, parma);
                return false;
            }
        }
        return true;
    }

    public static boolean requestStoragePermissionFromFragment(Activity activity, Fragment fragment, int parma) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Requesting through the fragment routes the result to the fragment's
                // onRequestPermissionsResult rather than to the activity's.
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, parma);
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Apps that target below 6.0 keep install-time grants, so PermissionChecker is used
            // for them; it also counts a permission that was revoked through app ops in settings
            // as not granted.
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                int result = PermissionChecker.checkSelfPermission(context, permission);
                return result == PackageManager.PERMISSION_GRANTED;
            }
        }
        return true;
    }

    public static boolean isPermissionGranted(boolean checkResult, String[] permissions, int[] grantResults) {
        // Only grantResults[0] decides, so with several permissions only the first counts; a false
        // checkResult or null or empty results give false.
        if (checkResult && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean shouldShowStorageRationale(Context context) {
        // context must be an Activity, or the cast fails; the result is true after an earlier
        // denial that was not marked don't ask again.
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 自动跳转到当前应用的设置界面
     *
     * @param context
     */
    public static void openAppSettings(Activity context) {
        if (null == context) {
            return;
        }

        // Opens this app's details page in system settings through a package: URI; NEW_TASK allows
        // a start outside an activity task, NO_HISTORY drops the page once it is left, and
        // EXCLUDE_FROM_RECENTS keeps it out of recents.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
