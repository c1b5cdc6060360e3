/*
 * Starts or stops repeated location through the hosting WebActivity. "main" reads the interval and
 * user ID from the JSON param, asks for location permission if missing, starts location with those
 * values and saves the user name, the interval and a need-location flag of true to app storage.
 * "close" stops location and saves the flag as false. Only WebActivity contexts are handled.
 */
package com.eltevo.saas.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eltevo.saas.activity.WebActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.context.SaasConstants;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 包功能：定时定位，默认每12分钟获取一次定位。
 */

public class GKTXPackage extends PackageBaseImpl {


    @Override
    public void exec(Context context, String action, String param, ServiceInfo info) {
        Log.i("jerryTest", "exec: " + action + param);
        if (action.equals("main")) {
            if (context instanceof WebActivity) {
                final WebActivity activity = (WebActivity) context;
                // The default is 1000 * 60 * 12 = 720000, twelve minutes in milliseconds, and it
                // fits in int before widening to long. A present, non-null "interval" replaces it
                // unchanged, so {"interval":60000} gives 60000.
                long intervalTime = 1000 * 60 * 12;
                String userName = "";
                try {
                    JSONObject json = new JSONObject(param);
                    if (!json.isNull("interval")) {
                        intervalTime = json.getLong("interval");
                    }
                    if (!json.isNull("userID")) {
                        userName = json.getString("userID");
                    }
                    // The permission request does not block: getLocation and the saves below run
                    // in the same call whether or not permission is held yet.
                    judgePermission(context);
                    activity.getLocation(intervalTime, userName);
                    //存储userName到 Storage
                    AppContext.getInstance().getStorage().saveUserName(userName);
                    AppContext.getInstance().getStorage().saveIntervalTime(intervalTime);
                    AppContext.getInstance().getStorage().saveIsNeedLocation(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals("close")) {
            if (context instanceof WebActivity) {
                final WebActivity activity = (WebActivity) context;
                activity.closeLocation();
                //走了close之后就不需要Location了
                AppContext.getInstance().getStorage().saveIsNeedLocation(false);
            }
        }
    }


    @AfterPermissionGranted(SaasConstants.REQUEST_LOCATION_CODE)
    private void judgePermission(Context context) {
        if (!EasyPermissions.hasPermissions(context,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            EasyPermissions.requestPermissions((Activity) context, "当前功能需要开启定位权限，否则无法使用"
                    , SaasConstants.REQUEST_LOCATION_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }
}
