package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's marker (the SDK is not served by any registry); a drag on the
 * stand-in MapView moves a draggable one.
 */
public final class Marker extends Overlay {
    final BitmapDescriptor icon;
    final Bundle extraInfo;
    boolean draggable;

    Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
        super(position);
        this.icon = icon;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
