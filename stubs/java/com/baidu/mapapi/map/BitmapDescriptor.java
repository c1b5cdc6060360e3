package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's marker icon (the SDK is not served by any registry): the
 * drawable resource a renderer would draw.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
