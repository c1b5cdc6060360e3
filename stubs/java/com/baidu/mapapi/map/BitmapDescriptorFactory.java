package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's icon factory (the SDK is not served by any registry).
 */
public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
