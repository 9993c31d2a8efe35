/*
 * Static helpers for the perf code: null-safe string comparison, plus lazily cached lookups of the
 * process name, a local output directory and the app's debuggable flag, which take the Application
 * from AppContext. It also formats timestamps, reads a file's first line and parses integers, with
 * readFirstLine and parseInteger returning a fallback instead of throwing on bad input.
 */
package app.perf.stat;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import perf.common.log.PerfLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PerfUtils {

    public static boolean isEqual(String one, String other) {
        return isEqualOptionalCase(one, other, false);
    }

    /**
     * Two nulls count as equal and a single null never matches: (null, null) gives true, (null,
     * "cpu") gives false.
     */
    public static boolean isEqualOptionalCase(String one, String other, boolean ignoreCase) {
        if ((one == null) || (other == null)) {
            return (one == null) && (other == null);
        }

        return (ignoreCase) ? one.equalsIgnoreCase(other) : one.equals(other);
    }

    /**
     * Cached only once a matching process is found; a miss returns null and the next call scans
     * the process list again.
     */
    public static volatile String processName;

    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }

        int myPid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : list) {
            if (rapi.pid == myPid) {
                processName = rapi.processName;
            }
        }
        return processName;
    }

    //-------------------------------------------------------------------------------------------------------
    public static SimpleDateFormat formater;
    public static Date dt;

    /**
     * Synchronized because one SimpleDateFormat and one Date are created lazily and reused by
     * every call. The pattern gives 23 characters: year, month, day, hour, minute, second and
     * milliseconds joined by underscores.
     */
    public static synchronized String formatTime(long time) {
        if (null == formater) {
            dt = new Date();
            formater = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.SIMPLIFIED_CHINESE);
        }

        dt.setTime(time);

        String tmp = formater.format(dt);

        if (null == tmp) {
            return "";
        }
        return tmp;
    }

    //-------------------------------------------------------------------------------------------------------
    public static volatile String localPerfDir;

    /**
     * Builds parent/processName/localPerf, where parent is the external storage root when it is
     * mounted and the app cache dir otherwise, and creates the directories. The path is cached
     * once computed; an empty string comes back only when no parent directory was obtained.
     */
    public static String getLocalPerfDir() {
        if (localPerfDir != null) {
            return localPerfDir;
        }

        String dirPostfix = getProcessName(AppContext.getApplication()) + File.separator + "localPerf" + File.separator;
        File parentDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            parentDir = new File(Environment.getExternalStorageDirectory().getPath());
        } else {
            parentDir = AppContext.getApplication().getCacheDir();
        }

        if (parentDir != null) {
            File file = new File(parentDir.getAbsolutePath(), dirPostfix);
            file.mkdirs();
            localPerfDir = file.getAbsolutePath();
        }

        return (localPerfDir == null) ? "" : localPerfDir;
    }

    //-------------------------------------------------------------------------------------------------------
    public static volatile boolean debugChecked;
    public static volatile boolean debuggable;

    /**
     * A missing Application or an exception returns false without setting debugChecked, so the
     * flag is read again on a later call; only a successful read is cached.
     */
    public static boolean isDebuggable() {
        if (debugChecked) {
            return debuggable;
        }

        Application context = AppContext.getApplication();
        if (null == context) {
            return false;
        }

        try {
            debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            debugChecked = true;
            return debuggable;// 调试开关
        } catch (Exception ignored) {
            return false;
        }
    }

   /**
    * Returns null for a missing file, an empty file or a read error; the reader is also closed in
    * finally, so an exception after opening does not leave it open.
    */
   public static String readFirstLine(File file) {//拿文件第一行
        BufferedReader br = null;
        String readerLine = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            if (line != null) {
                readerLine = line;
            }
            br.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
        return readerLine;// 只读取第一行
    }

    /**
     * Any failure, including null or text such as "12a", is logged and yields -1, the same as a
     * real -1; "12" gives 12.
     */
    public static Integer parseInteger(String str) {
        Integer result = -1;
        try {
            result = Integer.valueOf(str);
        } catch (Exception e) {
            PerfLog.error("Utils", "strToInt error", e);
        }
        return result;
    }

}
