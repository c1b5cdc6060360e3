/*
 * On "main", opens MapActivity with "intent.tag" set to "装修巡视" once fine and coarse location
 * permission are held. When they are not, judgePermission asks for them and exec returns without
 * opening the map. Other actions do nothing.
 */
package com.eltevo.saas.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eltevo.saas.activity.MapActivity;
import com.eltevo.saas.context.SaasConstants;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 包功能：房屋查验
 */

public class IntentToMapPackage extends PackageBaseImpl {

    @Override
    public void exec(Context context, String action, String param, ServiceInfo info) {
        if (action.equals("main")) {
                if (!judgePermission(context)) {
                    return;// 定位权限允许后才打开地图
                }
                // No context check is made here: startActivity is called on whatever context was
                // passed, while the permission request path needs it to be an Activity.
                Intent intent = new Intent(context, MapActivity.class);
                intent.putExtra("intent.tag","装修巡视");
                context.startActivity(intent);
        }
    }

    /**
     * This shares REQUEST_LOCATION_CODE with the other location packages. The annotation code and the
     * request code must match.
     */
    @AfterPermissionGranted(SaasConstants.REQUEST_LOCATION_CODE)
    private boolean judgePermission(Context context) {
        // Both permissions must be held; holding only coarse location still triggers the request.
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
