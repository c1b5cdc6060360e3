package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

/**
 * Stand-in for the Baidu map SDK's initializer (the SDK is not served by any registry): it makes
 * the platform geocoder that the stand-in GeoCoder answers from.
 */
public class SDKInitializer {
    private static Geocoder geocoder;

    public static void initialize(Context context) {
        geocoder = new Geocoder(context.getApplicationContext());
    }

    public static Geocoder getGeocoder() {
        return geocoder;
    }
}
