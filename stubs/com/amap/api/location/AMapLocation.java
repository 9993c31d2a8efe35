package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location result (the AMap location SDK is not served): a platform
 * Location with an address, empty when none is known.
 */
public class AMapLocation extends Location {

    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }
}
