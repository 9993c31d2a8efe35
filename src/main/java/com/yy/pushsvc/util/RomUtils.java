/*
 * Guesses the device maker by matching lowercase substrings of Build.BRAND and Build.MANUFACTURER,
 * and packs the manufacturer and display build strings into a RomInfo.
 */
package com.yy.pushsvc.util;

import android.os.Build;

public class RomUtils {

    /**
     * Immutable. display joins the name and version with an underscore, so name "abc" with version
     * "1.0" gives "abc_1.0", and a null part prints as "null".
     */
    public static class RomInfo {
        public final String name;
        public final String version;

        RomInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String display() {
            return name + "_" + version;
        }

        @Override
        public String toString() {
            return display();
        }
    }

    private static boolean brandIs(String... names) {
        // A null field is treated as empty, and both fields are lowercased so the match ignores
        // case.
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String n : names) {
            // Uses a substring match on either field, so any brand or manufacturer that merely
            // contains a listed name counts.
            if (brand.contains(n) || manufacturer.contains(n)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return brandIs("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return brandIs("xiaomi", "redmi");
    }

    public static boolean isOppo() {
        return brandIs("oppo", "realme", "oneplus");
    }

    public static boolean isMeizu() {
        return brandIs("meizu");
    }

    public static boolean is360() {
        return brandIs("360", "qiku");
    }

    public static RomInfo getRomInfo() {
        return new RomInfo(Build.MANUFACTURER, Build.DISPLAY);
    }
}
