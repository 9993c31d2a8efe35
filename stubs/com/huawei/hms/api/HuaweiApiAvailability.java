// Stand-in for Huawei HMS Core's availability check (HMS SDK, not served): HMS counts as available
// when the HMS Core app is installed on the device.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 when HMS Core is there, 1 (service missing) when not. */
    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            // Any installed version counts as available here, whereas HMS answers 2 when HMS Core
            // needs an update.
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
