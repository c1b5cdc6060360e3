package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's geocoder (the SDK is not served by any registry): a reverse
 * geocoding asks the platform Geocoder off the main thread and answers the listener on it.
 */
public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener: a search still running answers no one. */
    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                try {
                    List<Address> found = SDKInitializer.getGeocoder()
                            .getFromLocation(option.location.latitude, option.location.longitude, 1);
                    if (found != null && !found.isEmpty()) {
                        address = found.get(0).getAddressLine(0);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    Log.w("GeoCoder", "no address for the place", e);
                }
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }).start();
        return true;
    }
}
