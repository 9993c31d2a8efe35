package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package lookups; a missing package surfaces as NameNotFoundException, which is treated as not
 * installed.
 */
public class PackageChecker {

    /**
     * 检查是否安装应用
     *
     * @param context
     * @param packageName
     * @param flags       see all flags: {@link PackageManager#GET_ACTIVITIES} ~
     * @return
     */
    public static boolean isPackageInstalled(Context context, String packageName, int flags) {
        // Any flags value is passed straight to PackageManager; a lookup that throws
        // NameNotFoundException returns false.
        try {
            if (context.getPackageManager().getPackageInfo(packageName, flags) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }
}
