package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's fix (the SDK is not served by any registry): a platform
 * Location with its kind and, when asked for, its address.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Location fix;
    private final int locType;
    private final Address address;

    BDLocation(Location fix, int locType, Address address) {
        this.fix = fix;
        this.locType = locType;
        this.address = address;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    public double getAltitude() {
        return fix.getAltitude();
    }

    public int getLocType() {
        return locType;
    }

    public Address getAddress() {
        return address;
    }

    public String getStreet() {
        return address.street;
    }
}
