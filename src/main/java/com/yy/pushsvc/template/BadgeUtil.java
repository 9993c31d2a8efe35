/*
 * Each of the three badge methods first updates the count stored under SP_UNREAD_COUNT and then
 * hands a value to the launcher, so the preference file holds the count between calls. addBadge
 * and reduceBadgeCount get the new count from addCountSP or reduceCountSP. clearCount writes zero
 * and shows zero. The SP helpers are public as well; called directly, they skip the brand check
 * and the catch-all that the badge methods wrap around them.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.yy.pushsvc.core.log.PushLog;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Keeps an unread count in shared preferences and mirrors it onto the launcher badge through
 * ShortcutBadger.applyCount, except on devices whose brand is xiaomi, where every public call does
 * nothing.
 */
public class BadgeUtil {
    public static final String TAG = "BadgeUtil";
    public static final String SP_BADGEUTIL = "SP_BADGEUTIL";
    public static final String SP_UNREAD_COUNT = "SP_UNREAD_COUNT";

    /**
     * A negative count is stored as is: adding -3 to a stored 2 keeps -1, while the badge shows 0.
     */
    public static void addBadge(Context context, int count) {
        try {
            int currentCount;
            // The brand test ignores case, and on those devices the stored count is not touched
            // either.
            if(!Build.BRAND.equalsIgnoreCase("xiaomi")){
                PushLog.inst().log(TAG+",addBadge,count="+count);
                currentCount = addCountSP(context, count);
                // Only the value handed to ShortcutBadger.applyCount is clamped to 0..99; the stored
                // count keeps the raw sum, so adding 150 stores 150 but shows 99.
                if (currentCount <= 0){
                    currentCount = 0;
                }
                if (currentCount > 99){
                    currentCount = 99;
                }
                ShortcutBadger.applyCount(context, currentCount);
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG+",erro="+e);
        }
    }

    public static void reduceBadgeCount(Context context, int count) {
        try {
            int currentCount;
            if(!Build.BRAND.equalsIgnoreCase("xiaomi")){
                PushLog.inst().log(TAG+",reduceBadgeCount,count="+count);
                currentCount = reduceCountSP(context, count);
                // No 99 cap is applied on this path: a stored 200 reduced by 50 shows 150.
                ShortcutBadger.applyCount(context, currentCount);
            }
        }catch (Throwable e) {
            PushLog.inst().log(TAG+",erro="+e);
        }
    }

    public static void clearCount(Context context) {
        try {
            if(!Build.BRAND.equalsIgnoreCase("xiaomi")){
                PushLog.inst().log(TAG+",clearCount");
                clearCountSP(context);
                ShortcutBadger.applyCount(context, 0);
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG+",erro="+e);
        }
    }

    public static void clearCountSP(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_BADGEUTIL, Context.MODE_PRIVATE);
        sp.edit().putInt(SP_UNREAD_COUNT,0).apply();
    }

    public static int getUnReadCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_BADGEUTIL, Context.MODE_PRIVATE);
        return sp.getInt(SP_UNREAD_COUNT,0);
    }

    /**
     * Example: stored 3 and count 2 write and return 5. The in-memory preferences change at once,
     * so a following getUnReadCount already sees 5 while apply saves to disk later.
     */
    public static int addCountSP(Context context,int count) {
        int finalCount = getUnReadCount(context)+count;
        SharedPreferences sp = context.getSharedPreferences(SP_BADGEUTIL, Context.MODE_PRIVATE);
        sp.edit().putInt(SP_UNREAD_COUNT,finalCount).apply();
        return finalCount;
    }

    public static int reduceCountSP(Context context,int count) {
        int finalCount = getUnReadCount(context)-count;
        // Stored 3 minus 5 gives -2, which is written as 0.
        if(finalCount <= 0) finalCount = 0;
        SharedPreferences sp = context.getSharedPreferences(SP_BADGEUTIL, Context.MODE_PRIVATE);
        sp.edit().putInt(SP_UNREAD_COUNT,finalCount).apply();
        return finalCount;
    }
}
