package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's my-location data (the SDK is not served by any registry); the
 * app only declares a field of it.
 */
public class MyLocationData {
}
