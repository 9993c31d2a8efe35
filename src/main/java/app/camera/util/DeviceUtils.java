/*
 * Static helpers for app, device and locale queries: package details and versions, launcher and
 * install intents, geocoded place names and locale strings. They also convert EXIF-style
 * coordinates, dotted version strings and identifier casing. Two results are cached in volatile
 * static fields. The process name is filled under lock with double-checked locking. The total
 * memory in GB stays INVALID until /proc/meminfo is read successfully. Many package lookups catch
 * their exceptions and return INVALID, null or an empty string instead of throwing.
 */
package app.camera.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import crop.launch.ExifUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {
    /**
     * Stays null until queryProcessName finds the current pid. It is volatile so that the unlocked
     * first check in getProcessName sees a value written under lock.
     */
    public static volatile String cachedProcessName = null;
    public static final Object lock = new Object();
    /**
     * Sentinel for getVersionCode failures and for cachedTotalMemory before a successful read.
     */
    public static final int INVALID = -1;
    public static volatile int cachedTotalMemory = -1;
    /**
     * Group 1 captures the character after each underscore, and underscoreToCamel upper-cases it.
     */
    public static Pattern underscorePattern = Pattern.compile("_(\\w)");
    public static Pattern upperCasePattern = Pattern.compile("[A-Z]");

    /**
     * The second null test inside the lock keeps two racing threads from both running the query. A
     * null query result leaves the cache empty, so the query repeats on later calls.
     */
    public static String getProcessName(Context context) {
        if (cachedProcessName == null) {
            synchronized (lock) {
                if (cachedProcessName == null) {
                    cachedProcessName = queryProcessName(context);
                }
            }
        }
        return cachedProcessName;
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists from API 16; older releases fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 拷贝intent source的信息到target中
     *
     * @param source 原始intent
     * @param target 目标intent
     */
    public static void copyIntent(Intent source, Intent target) {
        if (source == null) {
            return;
        }
        // Only action, extras and data are copied; flags, type, categories and component in target
        // stay as they were. target must be non-null whenever source is.
        if (!TextUtils.isEmpty(source.getAction())) {
            target.setAction(source.getAction());
        }
        if (source.getExtras() != null) {
            target.putExtras(source.getExtras());
        }
        if (source.getData() != null) {
            target.setData(source.getData());
        }
    }


    /**
     * @return -1 小于; 0 等于; 1 大于
     */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            return 0;
        }
        if (version1.equals(version2)) {
            return 0;
        }
        // Segments are compared as integers, so "1.10" ranks above "1.9". A non-numeric segment,
        // as in "1.0-beta", throws NumberFormatException. A null argument counts as equal.
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int minLen = Math.min(version1Array.length, version2Array.length);
        int expV = 0;
        int i = 0;
        for (; i < minLen; i++) {
            expV = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            if (expV != 0) {
                break;
            }
        }
        // On a tie over the shared segments, any nonzero extra segment decides. "1.2" vs "1.2.0"
        // gives 0, while "1.2" vs "1.2.1" finds 1 at index 2 of the second string and returns -1.
        if (expV == 0) {
            for (int l = i; l < version1Array.length; l++) {
                if (Integer.parseInt(version1Array[l]) > 0) {
                    return 1;
                }
            }
            for (int k = i; k < version2Array.length; k++) {
                if (Integer.parseInt(version2Array[k]) > 0) {
                    return -1;
                }
            }
            return 0;
        }
        return expV > 0 ? 1 : -1;
    }

    /**
     * Parses three rationals, "num/den,num/den,num/den", for degrees, minutes and seconds, the
     * layout of EXIF GPS attributes. For example, "40/1,26/1,4600/100" gives 40 + 26/60 + 46/3600
     * ≈ 40.4461, and direction "S" or "W" makes it negative. Missing parts throw, and a zero
     * denominator yields infinity or NaN.
     */
    public static float dmsToDecimal(String dms, String direction) {
        String[] array = dms.split("\\,");
        String[] degrees = array[0].split("\\/");
        double d1 = Double.parseDouble(degrees[0].trim()) / Double.parseDouble(degrees[1].trim());
        String[] minutes = array[1].split("\\/");
        double d2 = Double.parseDouble(minutes[0].trim()) / Double.parseDouble(minutes[1].trim());
        String[] seconds = array[2].split("\\/");
        double d3 = Double.parseDouble(seconds[0].trim()) / Double.parseDouble(seconds[1].trim());
        double decimal = d1 + d2 / 60 + d3 / 3600;
        if (direction.equals("S") || direction.equals("W")) {
            return (float) -decimal;
        }
        return (float) decimal;
    }

    public static String getAddressFromLocation(Context context, double lat, double lng) {
        // Asks for at most one result with English names; an IOException from the geocoder leaves
        // the list null and the result empty. The loop keeps the last address that has a country
        // plus a locality or admin area. It formats that address as "city, country", preferring
        // the locality.
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String address = "";
        if (addresses != null && addresses.size() > 0) {
            for (int i = 0; i < addresses.size(); i++) {
                Address ads = addresses.get(i);
                if (ads.getCountryName() != null && (ads.getLocality() != null || ads.getAdminArea() != null)) {
                    String country = ads.getCountryName();
                    String city = (ads.getLocality() != null) ? ads.getLocality() : ads.getAdminArea();
                    address = city + ", " + country;
                }
            }
        }
        return address;
    }

    /**
     * Looks up the application label through its resource id. Any failure, such as a label written
     * as a literal string with no resource id, is reported and yields null.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            BuglyHelper.INSTANCE.reportException(e);
        }
        return null;
    }

    /**
     * Returns the legacy int versionCode, or INVALID when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi != null ? pi.versionCode : INVALID;
        } catch (PackageManager.NameNotFoundException e) {
            BuglyHelper.INSTANCE.reportException(e);
        }
        return INVALID;
    }

    /**
     * True for 1 and above; zero counts as not positive.
     */
    public static boolean isPositive(int integer) {
        return integer >= 1;
    }

    public static String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi != null ? pi.versionName : null;
        } catch (PackageManager.NameNotFoundException e) {
            BuglyHelper.INSTANCE.reportException(e);
        }
        return null;
    }

    public static String getCountry(Context context) {
        // Country code of the resources' configuration locale, for example "US". It can be empty
        // when the locale has no region.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /** The film's name for the Huawei channel's film list: its tip on that channel, else null. */
    public static String getHwFilmName(String filmTip) {
        return "HUAWEI".equals(app.device.DeviceInfo.INSTANCE.getManufacturerTag()) ? filmTip : null;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static Intent getInstallApkIntent(Context context, File apkFile, String fileProviderAuthority) {
        // A null file gives a null intent. Below API 24 a file Uri is used. From 24 on, a
        // FileProvider content Uri is used, which requires fileProviderAuthority to match a
        // provider declared in the manifest.
        if (apkFile == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri = null;
        if (Build.VERSION.SDK_INT < 24) {
            apkUri = Uri.fromFile(apkFile);
        } else {
            // setFlags replaces all flags, so it has to run before addFlags below or NEW_TASK
            // would be lost.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkUri = FileProvider.getUriForFile(context, fileProviderAuthority, apkFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Scans every launcher activity on the device and returns the class name of the first one
     * belonging to pkg, or null if none does.
     */
    public static String getLauncherActivity(@NonNull Context context, @NonNull String pkg) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo aInfo : info) {
            if (aInfo.activityInfo.packageName.equals(pkg)) {
                return aInfo.activityInfo.name;
            }
        }
        return null;
    }

    public static String getMetaData(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            // Any exception, including a null metaData bundle when the manifest declares none,
            // gives an empty string. A missing or non-string key inside an existing bundle gives
            // null instead.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString(key);
            return msg;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Walks down through ContextWrapper base contexts until it finds an Activity. Returns null
     * when the chain ends in a context that is neither an Activity nor a wrapper.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static String getLocaleString() {
        Locale locale;
        // From API 24 the first entry of the user's locale list is used. The result joins language
        // and country with a hyphen, for example "en-US", or "en-" when there is no country.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale != null ? (locale.getLanguage() + "-" + locale.getCountry()) : "";
    }

    public static String getLanguage3() {
        return Locale.getDefault().getLanguage();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBuildIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * Reads the first line of /proc/meminfo, such as "MemTotal: 3809892 kB", and takes its second
     * whitespace token. That value is rounded up to whole GB, so 3809892 / 1048576 ≈ 3.63 gives 4.
     * On any failure the cache stays INVALID and -1 is returned, so the next call reads the file
     * again.
     */
    public static int getTotalMemory() {
        if (cachedTotalMemory != INVALID) {
            return cachedTotalMemory;
        }
        BufferedReader reader = null;
        String memoryKb = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 8192);
            String firstLine = reader.readLine();
            memoryKb = firstLine.split("\\s+")[1];
        } catch (Exception e) {
            BuglyHelper.INSTANCE.reportException(e);
        } finally {
            ExifUtils.INSTANCE.closeQuietly(fileReader);
            ExifUtils.INSTANCE.closeQuietly(reader);
        }
        if (memoryKb != null) {
            // kB 换算为 GB，向上取整
            Float memoryGb = Float.parseFloat(memoryKb) / 1048576;
            cachedTotalMemory = (int) Math.ceil(memoryGb.doubleValue());
        }
        return cachedTotalMemory;
    }

    /**
     * Each upper-case ASCII letter becomes an underscore plus its lower-case form. "userName"
     * gives "user_name", and "UserID" gives "_user_i_d".
     */
    public static String camelToUnderscore(String param) {
        Matcher matcher = upperCasePattern.matcher(param);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String match = matcher.group(0);
            matcher.appendReplacement(sb, "_" + match.toLowerCase());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String underscoreToCamel(String param) {
        // Everything is lower-cased first, so "USER_NAME" becomes "user_name" and then "userName".
        // An underscore is removed only when a word character follows it. A trailing underscore
        // stays, and in "a__b" the second underscore is the captured character, giving "a_b".
        param = param.toLowerCase();
        Matcher matcher = underscorePattern.matcher(param);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, matcher.group(1).toUpperCase());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static void installApkForResult(Activity context, File apkFile, String fileProviderAuthority, int requestCode) {
        // Starts the installer only when the file exists; installApk below skips that check.
        if (apkFile != null && apkFile.exists()) {
            context.startActivityForResult(getInstallApkIntent(context, apkFile, fileProviderAuthority), requestCode);
        }
    }

    public static void installApk(Context context, File apkFile, String fileProviderAuthority) {
        context.startActivity(getInstallApkIntent(context, apkFile, fileProviderAuthority));
    }

    public static boolean isIntentAvailable(@NonNull Context context, @NonNull String pkg, @NonNull String className) {
        Intent intent = new Intent();
        intent.setClassName(pkg, className);
        // The explicit component must be found by resolveActivity and also appear in
        // queryIntentActivities. The first lookup only returns early when nothing resolves.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return false;
        }
        return intent.resolveActivity(context.getPackageManager()) == null ? false :
                context.getPackageManager().queryIntentActivities(intent, 0).size() == 0 ? false : true;
    }

    /**
     * 判断Activity 是否Destroy.
     *
     * @param ctx Activity
     */
    public static boolean isActivityAlive(Context ctx) {
        if (ctx == null) {
            return false;
        }
        // Contexts that are not an Activity are treated as alive. An Activity counts as gone once
        // it is finishing as well as once it is destroyed.
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches Process.myPid() against the running app processes. Returns null when the list is
     * unavailable or has no entry for this pid.
     */
    public static String queryProcessName(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppList = activityManager.getRunningAppProcesses();
        if (runningAppList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : runningAppList) {
            if (process != null && process.pid == Process.myPid()) {
                return process.processName;
            }
        }
        return null;
    }
}
