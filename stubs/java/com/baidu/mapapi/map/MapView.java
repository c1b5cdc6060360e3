package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapView (the SDK is not served by any registry). The SDK's
 * renderer is not rebuilt: this plain View holds the map, draws no tiles, and turns a touch into a
 * tap on the draggable marker or a drag of it by the touch's distance at the map's zoom level.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap();
    private boolean zoomControls = true;
    private boolean scaleControl = true;
    private boolean paused;
    private float downX;
    private float downY;
    private LatLng downAt;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Marker marker = map.draggableMarker();
        if (marker == null || paused) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downAt = marker.position;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    map.markerDragListener.onMarkerDragStart(marker);
                }
                moveTo(marker, event);
                map.markerDragListener.onMarkerDrag(marker);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveTo(marker, event);
                    map.markerDragListener.onMarkerDragEnd(marker);
                } else {
                    map.markerClickListener.onMarkerClick(marker);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Web Mercator scale: 256 px show the whole world at zoom 0, twice as much at each level. */
    private void moveTo(Marker marker, MotionEvent event) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, map.status.zoom));
        marker.position = new LatLng(downAt.latitude - (event.getY() - downY) * degreesPerPixel,
                downAt.longitude + (event.getX() - downX) * degreesPerPixel);
    }
}
