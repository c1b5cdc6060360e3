/*
 * Handles the "main" action by opening MapActivity with the extra "intent.tag" set to "我要曝光". exec
 * first checks fine and coarse location permission through judgePermission, asking for it when it
 * is missing. It launches the map only when both permissions are held and the context is a
 * WebviewInfoActivity; other actions do nothing.
 */
package com.eltevo.saas.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eltevo.saas.activity.MapActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.context.SaasConstants;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 包功能：我要曝光，跳转地图页
 */

public class BgptPackage extends PackageBaseImpl {

    @Override
    public void exec(Context context, String action, String param, ServiceInfo info) {
        if (action.equals("main")) {
            // The map opens only once location is allowed; asking first opens nothing.
            if (judgePermission(context) && context instanceof WebviewInfoActivity) {
                final WebviewInfoActivity activity = (WebviewInfoActivity) context;
                Intent intent = new Intent(context, MapActivity.class);
                intent.putExtra("intent.tag","我要曝光");
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Returns true only when both fine and coarse location are already held; otherwise it starts
     * the request and returns false at once. In exec this check runs before the instanceof test,
     * so the request is made for any context, which must then be an Activity for the cast.
     */
    @AfterPermissionGranted(SaasConstants.REQUEST_LOCATION_CODE)
    private boolean judgePermission(Context context) {
        if (!EasyPermissions.hasPermissions(context,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            EasyPermissions.requestPermissions((Activity) context, "当前功能需要开启定位权限，否则无法使用"
                    , SaasConstants.REQUEST_LOCATION_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            return false;
        }
        return true;
    }

}
