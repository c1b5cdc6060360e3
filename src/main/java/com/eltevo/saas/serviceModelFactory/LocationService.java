/*
 * Returns the device location to the web page. get takes the best enabled fine-accuracy provider
 * and its last known fix. With no fix it asks for live updates and answers asynchronously, once.
 * Without permission or provider it requests permission and throws ClosedLocationServiceException,
 * which ServiceResult turns into an error reply. onRequestPermissionsResult starts the
 * asynchronous lookup once permission is granted.
 */
package com.eltevo.saas.serviceModelFactory;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.eltevo.saas.activity.BaseActivity;
import com.eltevo.saas.activity.TitleActivity;
import com.eltevo.saas.dataInfo.LocationItem;
import com.eltevo.saas.dataInfo.Point;
import com.eltevo.saas.serviceModelFactory.dealExceptions.ClosedLocationServiceException;
import com.eltevo.saas.serviceModelFactory.dealExceptions.ServiceException;

//定位服务
public class LocationService extends Service implements ActivityCompat.OnRequestPermissionsResultCallback{

    private static final int TAKE_LOCATION_REQUEST_CODE = 1002;

    /**
     * Returns the location at once when a cached fix exists; otherwise returns an empty result and
     * sends the fix later through asyncGet.
     */
    public ServiceResult get(String args) throws ServiceException {
        Log.d("qwtest", "进入获取当前位置的服务");
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = getProvider(locationManager);
        if (provider == null || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 未允许定位或定位服务已关闭：先申请权限，再告诉网页
            ValidatePermission(locationManager);
            // Thrown after the permission request is made, so the page gets the exception's error
            // code while the system dialog is shown.
            throw new ClosedLocationServiceException();
        }
        final Location location = locationManager.getLastKnownLocation(provider);

        if (location != null) {
            Log.i("teamTest", "定位:经线 " + location.getLatitude() + "纬线" + location.getLongitude());
            return Content(toLocationItem(location));
        } else {

            // Runs the permission and provider checks again before live updates are requested.
            ValidatePermission(locationManager);
            asyncGet(locationManager,provider);
            return End();
        }

    }

    /**
     * Keeps only latitude and longitude; other Location fields are dropped.
     */
    private LocationItem toLocationItem(Location location) {
        LocationItem locationItem = new LocationItem();
        Point point = new Point();
        point.setLatitude(location.getLatitude());
        point.setLongitude(location.getLongitude());
        locationItem.setPoint(point);
        return locationItem;
    }

    private String getProvider(LocationManager locationManager) {
        // 获取定位提供者
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置为最大精度
        criteria.setAltitudeRequired(false); // 不提供海拔信息
        criteria.setBearingRequired(false); // 不提供方位信息
        criteria.setCostAllowed(true);// 是否允许付费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 降低功耗
        // With enabledOnly set to true, only enabled providers count; if none matches, null is
        // returned and get takes the error path.
        return locationManager.getBestProvider(criteria, true); // 获取最佳的可用提供者
    }

    private void ValidatePermission(LocationManager locationManager) throws ClosedLocationServiceException {

        // && binds tighter than ||, so this asks for permission when it is not granted or when
        // neither network nor GPS provider exists; with permission granted and only GPS present,
        // no request is made.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || locationManager.getProvider(LocationManager.NETWORK_PROVIDER) == null  && locationManager.getProvider(LocationManager.GPS_PROVIDER) == null){

            // Runtime permission requests apply only from API 23 and need an activity to show the
            // dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext() instanceof BaseActivity) {
                ActivityCompat.requestPermissions((BaseActivity) getContext(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        TAKE_LOCATION_REQUEST_CODE);
            }
        }

        // Also asks again when either GPS or network is switched off, but only for a TitleActivity
        // context.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext() instanceof TitleActivity) {
                ActivityCompat.requestPermissions((TitleActivity) getContext(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        TAKE_LOCATION_REQUEST_CODE);
            }
        }
    }


    private void asyncGet(final LocationManager locationManager, final String provider){

        // Bound to the current callback id, so the later fix answers the request that started this
        // lookup.
        final AsyncServiceResult result = new AsyncServiceResult();
        result.setContext(getContext());
        result.setCallbackID(getCallbackId());
        result.setWebView(getWebView());

        // Zero time and distance make the first available fix arrive as soon as possible. This
        // overload delivers to the calling thread's Looper, so it must be called on a thread that
        // has one.
        locationManager.requestLocationUpdates(provider, 0, 0.0f, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                LocationItem locationItem = toLocationItem(location);
                result.setData(locationItem);
                result.execute();
                // Stops updates after the first fix, so the page gets a single reply per lookup.
                locationManager.removeUpdates(this);

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case TAKE_LOCATION_REQUEST_CODE:
                // Acts only on a granted first result; a denial does nothing, as the page already
                // got the error from get.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    String provider = getProvider(locationManager);
                    asyncGet(locationManager,provider);
                }
                break;

        }
    }
}
