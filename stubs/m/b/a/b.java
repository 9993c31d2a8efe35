// Stand-in for ShortcutBadger (minified m.b.a.b, not served): a(context, count) puts the count on
// the launcher icon through the launchers' common badge broadcast.
package m.b.a;

import android.content.Context;
import android.content.Intent;

public class b {
    public static boolean a(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
        return true;
    }
}
