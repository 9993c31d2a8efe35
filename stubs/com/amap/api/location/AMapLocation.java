package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location result (the AMap location SDK is not served): a platform
 * Location with an address, empty when none is known.
 */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;

    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    /** A platform location is always a success. */
    public int getErrorCode() {
        // Always 0 here, unlike AMap's own result, which gives a nonzero code when locating fails.
        return LOCATION_SUCCESS;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }
}
