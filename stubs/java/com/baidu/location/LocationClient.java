/*
 * Picks the newest last-known fix from the network provider and, with openGps, the GPS provider,
 * or else listens once on each enabled provider; the address lookup runs on a new thread, and
 * listeners are called on the main thread only while the client is still started.
 */
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (the SDK is not served by any registry). start()
 * takes a fix from the platform LocationManager (the last known one, else the next update),
 * again every scan span when one is set, fills its address from the platform Geocoder when the
 * option asks for it, and hands it to the listeners on the main thread.
 */
public final class LocationClient {
    private static final String TAG = "LocationClient";

    /** The platform geocoder, one for the process, as the SDK has one address service. */
    private static Geocoder geocoder;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private Integer foregroundId;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        if (geocoder == null) {
            geocoder = new Geocoder(this.context);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            locate.run();
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
        manager().removeUpdates(nextFix);
        if (foregroundId != null) {
            notifications().cancel(foregroundId);
            foregroundId = null;
        }
    }

    /** The SDK's foreground location service: its notification shows while the client runs. */
    public void enableLocInForeground(int id, Notification notification) {
        // Only posts the notification and starts no service, unlike the SDK, which runs its
        // location service in the foreground with this notification.
        foregroundId = id;
        notifications().notify(id, notification);
    }

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            LocationManager manager = manager();
            List<String> providers = new ArrayList<>();
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (option.openGps) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            try {
                Location fix = null;
                for (String provider : providers) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                        fix = last;
                    }
                }
                if (fix != null) {
                    deliver(fix);
                } else {
                    for (String provider : providers) {
                        if (manager.isProviderEnabled(provider)) {
                            manager.requestLocationUpdates(provider, 0, 0, nextFix, Looper.getMainLooper());
                        }
                    }
                }
            } catch (SecurityException e) {
                // With no permission, or with no fix and no enabled provider, the listeners get
                // nothing; the SDK instead reports such failures through onReceiveLocation with an
                // error loc type.
                Log.w(TAG, "no location permission", e);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    private final LocationListener nextFix = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            manager().removeUpdates(this);
            deliver(location);
        }
    };

    private void deliver(final Location fix) {
        final boolean needAddress = option.isNeedAddress;
        final int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = new BDLocation(fix, type,
                        needAddress ? addressOf(fix) : new Address(null, null, null));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                                listener.onReceiveLocation(location);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private Address addressOf(Location fix) {
        try {
            List<android.location.Address> found =
                    geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                android.location.Address a = found.get(0);
                return new Address(a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare());
            }
        } catch (IOException e) {
            Log.w(TAG, "no address for the fix", e);
        }
        return new Address(null, null, null);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
