/*
 * On "sign", opens NewMapActivity for a result under WebActivity.GET_LOCATION_ADDRESS and
 * registers a map address listener on the activity. That listener sends each address it receives
 * back through an AsyncServiceResult bound to this call's callback ID. Location permission is
 * requested first for every action, and exec goes on without waiting for the answer.
 */
package com.eltevo.saas.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eltevo.saas.activity.NewMapActivity;
import com.eltevo.saas.activity.WebActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.context.SaasConstants;
import com.eltevo.saas.serviceModelFactory.AsyncServiceResult;

import pub.devrel.easypermissions.EasyPermissions;

public class ShowMapPackage extends PackageBaseImpl {
    @Override
    public void exec(Context context, String action, String param, final ServiceInfo info) {
        Log.i("jerryTest", "ShowMapPackage: " + action + "----" + param);
        requestPermission(context);
        if (action.equals("sign")) {
            // This cast needs the context to be a WebviewInfoActivity; any other context throws
            // ClassCastException here. The permission request before it also needs an Activity
            // when permission is missing.
            final WebviewInfoActivity activity = (WebviewInfoActivity) context;
            Intent intent = new Intent(activity, NewMapActivity.class);
            // GET_LOCATION_ADDRESS marks this map launch.
            activity.startActivityForResult(intent, WebActivity.GET_LOCATION_ADDRESS);
            activity.setMapAddressListener(new WebActivity.getMapAddressListener() {
                @Override
                public void getAddress(String address) {
                    Log.i("jerryTest", "getAddress: readText");
                    asycSendData(info, address);
                }
            });
        }
    }

    /**
     * Copies info's context, web view and callback ID into a new AsyncServiceResult, sets the
     * address text and executes it.
     */
    private void asycSendData(ServiceInfo info, String data) {
        AsyncServiceResult asyncServiceResult = new AsyncServiceResult();
        asyncServiceResult.setContext(info.getContext());
        asyncServiceResult.setWebView(info.getWebView());
        asyncServiceResult.setCallbackID(info.getCallbackID());
        asyncServiceResult.setData(data);
        asyncServiceResult.execute();
    }

    /**
     * Uses REQUEST_LOCATION_CODE like the other location packages, but no method is annotated to
     * rerun after it is granted.
     */
    private void requestPermission(Context context) {
        if (!EasyPermissions.hasPermissions(context,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            EasyPermissions.requestPermissions((Activity) context, "当前功能需要开启定位权限，否则无法使用"
                    , SaasConstants.REQUEST_LOCATION_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }


}
