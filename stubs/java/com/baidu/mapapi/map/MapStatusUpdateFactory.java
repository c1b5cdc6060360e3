package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's status change factory (the SDK is not served by any registry).
 */
public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
