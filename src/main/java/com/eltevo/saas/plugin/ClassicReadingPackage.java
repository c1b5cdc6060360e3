/*
 * Handles "main" from a WebviewInfoActivity by reading "userID" and "userName" from the JSON param
 * and opening EBuildChantActivity with both as string extras of the same names. Other actions and
 * other contexts do nothing.
 */
package com.eltevo.saas.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.ebuilding.activity.EBuildChantActivity;
import com.eltevo.saas.serviceModelFactory.AsyncServiceResult;

import org.json.JSONObject;

/**
 * 包功能：经典文选跳转
 */

public class ClassicReadingPackage extends PackageBaseImpl {

    @Override
    public void exec(Context context, String action, String param, ServiceInfo info) {
        Log.i("zptest", param);
        if (action.equals("main")) {
            if (context instanceof WebviewInfoActivity) {
                // A param that is not JSON, lacks either key, or any failure while starting the
                // activity lands in the catch, which shows the "网络错误" toast and opens nothing. For
                // example {"userID":"7","userName":"a"} passes "7" and "a", while {"userID":"7"}
                // only shows the toast.
                try {
                    final WebviewInfoActivity activity = (WebviewInfoActivity) context;
                    Intent intent = new Intent(activity, EBuildChantActivity.class);
                    String userId = new JSONObject(param).getString("userID");
                    String userName = new JSONObject(param).getString("userName");
                    intent.putExtra("userID", userId);
                    intent.putExtra("userName",userName);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void asycSendData(ServiceInfo info, String data) {
        AsyncServiceResult asyncServiceResult = new AsyncServiceResult();
        asyncServiceResult.setContext(info.getContext());
        asyncServiceResult.setWebView(info.getWebView());
        asyncServiceResult.setCallbackID(info.getCallbackID());
        asyncServiceResult.setData(data);
        asyncServiceResult.execute();
    }
}
