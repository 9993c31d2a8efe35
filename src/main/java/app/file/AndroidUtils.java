/*
 * Static Android helpers with no shared state. They copy the parts of one Intent into another, ask
 * the PackageManager whether a package is installed or how to launch it, and test collections for
 * emptiness in a way that treats null as empty.
 */
package app.file;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

public class AndroidUtils {

    public static final String TAG = "CommonUtil";

    /**
     * 将 src Intent 里面的内容拷贝到 dst 中
     * @param src Intent
     * @param dst Intent
     */
    public static void copyIntent(Intent src, Intent dst) {
        if(src != null) {
            if (!TextUtils.isEmpty(src.getAction())) {
                dst.setAction(src.getAction());
            }
            if (src.getExtras() != null) {
                dst.putExtras(src.getExtras());
            }
            if (src.getData() != null) {
                dst.setData(src.getData());
            }
        }
    }

    /**
     * The flag is passed through to getPackageInfo. An unknown package name arrives as
     * NameNotFoundException and is turned into false, so callers never see the exception.
     */
    public static boolean isPackageInstalled(Context context, String pkgName, int flag) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, flag);
            if (pi == null) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isCollectionEmpty(Collection $list) {
        return $list == null || $list.size() == 0;
    }

    
    /**
     * If the package has no launch intent (not installed, or no launcher activity), nothing is
     * started and no error is raised.
     */
    public static void launchApp(Context $context, String $packageName) {
        Intent intent =  $context.getPackageManager().getLaunchIntentForPackage($packageName);
        if (intent != null) {
            $context.startActivity(intent);
        }
    }

    public static void logCollection(Collection $list) {
        if (!isCollectionEmpty($list)) {
            for (Object $obj : $list) {
                String s = "value: " + $obj;
            }
        }
    }
    
    public static void logMap(Map $map) {
        for (Object $e : $map.entrySet()) {
            Map.Entry $entry = (Map.Entry) $e;
            String s = "key: " + $entry.getKey() + "; value: " + $entry.getValue();
        }
    }
}
