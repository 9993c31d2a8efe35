/*
 * Finds the number of CPU cores once per process and remembers it in shared preferences.
 * getCoreCount first returns the static cached value. Otherwise it tries the stored preference,
 * and only if that is missing or not positive does it count the cpuN directories under the sysfs
 * CPU directory with CpuDirFilter and save the result. The returned value is at least 1.
 */
package app.httpdns;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

import tv.athena.util.pref.CommonPref;

/**
 * Desc: 获取cpu核心的的数量
 */

public class CpuCores {

    /**
     * CPU核心数缓存值
     */
    public static int coreCount = 1;
    /**
     * Set once a value has been settled, so later calls skip both the preference read and the
     * sysfs scan.
     */
    public static boolean coreCountCached = false;

    /**
     * Cpu 设备目录
     */
    public static final String SYS_CPU_DIR = "/sys/devices/system/cpu/";

    /**
     * 用于过滤CPU核心的FileFilter
     */
    private static class CpuDirFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            try {
                // The whole name must match, so cpu0 and cpu12 pass while cpufreq and cpuidle do
                // not.
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
            } catch (Throwable e) {}
            return false;
        }
    }

    /**
     * 获取CPU核心数
     * @return CPU核心数
     */
    public static int getCoreCount() {
        if (coreCountCached) {
            return coreCount;
        }
        // A stored count of 0, or the -1 default when the key is absent, falls through to a fresh
        // scan.
        coreCount = CommonPref.instance().getInt("CpuCoreCount", -1);
        if (coreCount > 0) {
            coreCountCached = true;
            return coreCount;
        }
        try {
            File dir = new File(SYS_CPU_DIR);
            File[] files = dir.listFiles(new CpuDirFilter());
            // If listFiles returns null, the exception is caught and coreCount keeps the value
            // read from preferences above.
            coreCount = files.length;
            CommonPref.instance().putInt("CpuCoreCount", coreCount);
        } catch (Throwable e){}
        // Failed or empty scans are clamped to 1; for example, a -1 left from the preference read
        // becomes 1.
        coreCount = coreCount < 1 ? 1 : coreCount;
        coreCountCached = true;
        return coreCount;
    }
}
