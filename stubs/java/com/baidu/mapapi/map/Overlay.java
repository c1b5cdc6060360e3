package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's overlay (the SDK is not served by any registry): a thing the
 * map keeps at a place.
 */
public class Overlay {
    LatLng position;

    Overlay(LatLng position) {
        this.position = position;
    }
}
