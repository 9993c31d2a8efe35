/*
 * Answers connectivity questions from ConnectivityManager's active network, reading it afresh on
 * every call so that each answer reflects that moment.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service yields null, which the callers treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        // An active network that is not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        // Checks the connection before the type, so an active but unconnected Wi-Fi network gives
        // false.
        return isNetworkAvailable(context) && getNetWorkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /** The ConnectivityManager type of the active network, or -1 without one. */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeInfo(context);
        return info == null ? -1 : info.getType();
    }
}
