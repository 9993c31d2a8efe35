package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for AMap's location client (the AMap location SDK is not served). Starting it hands
 * the platform's last known position to the listener, once consent has been given.
 */
public class AMapLocationClient {

    private static boolean privacyAgreed;

    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Background location; the stand-in runs in the foreground only. */
    public void b(boolean enable) {
    }

    /** Sets the location listener. */
    public void l(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Starts locating. */
    public void p() {
        started = true;
        // Gives at most one fix, the newest last-known platform location, on the calling thread
        // and ignoring the options; the AMap SDK locates by itself and, unless set for once only,
        // keeps calling the listener.
        if (!privacyAgreed || listener == null) return;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return;
        }
        if (best != null && started) listener.onLocationChanged(new AMapLocation(best));
    }

    /** Stops locating. */
    public void r() {
        started = false;
    }

    /** Releases the client. */
    public void i() {
        started = false;
        listener = null;
    }
}
