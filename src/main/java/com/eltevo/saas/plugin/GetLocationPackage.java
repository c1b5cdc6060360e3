/*
 * Gets one location fix for the page. "main" creates a LocationService with the default client
 * options, registers mListener and starts it, keeping info for the reply. Each callback stores
 * latitude, longitude and an address built from district, street and street number. When the fix
 * has a street, those three go back as JSON through an AsyncServiceResult. The service is stopped
 * in either branch, so a call yields at most one reply.
 */
package com.eltevo.saas.plugin;

import android.content.Context;
import android.util.Log;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.locations.LocationService;
import com.eltevo.saas.serviceModelFactory.AsyncServiceResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包功能：获取当前定位
 */

public class GetLocationPackage extends PackageBaseImpl {
    private AppContext app = AppContext.getInstance();

    private ServiceInfo serviceInfo;

    private LocationService locationService;

    /**
     * The coordinates stay 0 until a fix arrives and are overwritten by each callback.
     */
    private double mCurrentLat = Double.valueOf(0);
    private double mCurrentLon = Double.valueOf(0);

    private String address;

    @Override
    public void exec(Context context, String action, String param, ServiceInfo info) {
        if (action.equals("main")) {
            locationService = new LocationService(app);
            locationService.registerListener(mListener);
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            locationService.start();
            serviceInfo = info;
        }
    }


    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location returns before stop(), so the service keeps running and the next
            // callback gets another chance.
            if (location == null)
                return;

            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();

            Address bdAddress = location.getAddress();
            address = bdAddress.district + bdAddress.street + bdAddress.streetNumber;

            Log.i("jerryTest", "onReceiveLocation: " + location.getStreet());
            if (location.getStreet() != null) {
                // The keys are address, mCurrentLat and mCurrentLon, with the coordinates stored
                // as JSON numbers.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("address", address);
                    jsonObject.put("mCurrentLat", mCurrentLat);
                    jsonObject.put("mCurrentLon", mCurrentLon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("jerryTest", "getResultCode: " + jsonObject.toString());

                asycSendData(serviceInfo, jsonObject.toString());
                locationService.stop();
            } else {
                locationService.stop();
            }

        }
    };

    private void asycSendData(ServiceInfo info, String data) {
        AsyncServiceResult asyncServiceResult = new AsyncServiceResult();
        asyncServiceResult.setContext(info.getContext());
        asyncServiceResult.setWebView(info.getWebView());
        asyncServiceResult.setCallbackID(info.getCallbackID());
        asyncServiceResult.setData(data);
        asyncServiceResult.execute();
    }
}
