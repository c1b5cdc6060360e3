/*
 * Adds nothing to the shared location wrapper, so the tracking package can use it under its own
 * class name.
 */
package com.eltevo.saas.locationTracking;

import android.content.Context;

/**
 * 后台轨迹定位服务，与 locations.LocationService 同一实现。
 */
public class LocationService extends com.eltevo.saas.locations.LocationService {

    public LocationService(Context context) {
        super(context);
    }
}
