/*
 * Handles "main" from a WebActivity by starting DemoActivity for a result and registering a
 * listener on the activity that forwards the "voiceResult" string extra to the page through an
 * AsyncServiceResult. The ServiceInfo captured by that listener is the only link back to the
 * caller's callback ID, which is why info is final. Other actions and contexts do nothing.
 */
package com.eltevo.saas.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eltevo.saas.activity.DemoActivity;
import com.eltevo.saas.activity.WebActivity;
import com.eltevo.saas.serviceModelFactory.AsyncServiceResult;

/**
 * 包功能：Demo
 */

public class DemoPackage extends PackageBaseImpl {

    @Override
    public void exec(Context context, String action, String param, final ServiceInfo info) {
        if (action.equals("main")) {
            if (context instanceof WebActivity) {
                final WebActivity activity = (WebActivity) context;
                Intent intent = new Intent(context, DemoActivity.class);
                // VOICE_REQUEST marks this launch.
                activity.startActivityForResult(intent, WebActivity.VOICE_REQUEST);

                activity.setData(new WebActivity.GetActivityResultListner() {
                    @Override
                    public void getResultCode(int requestCode, Intent data) {
                        // Only VOICE_REQUEST with data sends the "voiceResult" extra to the page. Other
                        // codes, and a cancel, which brings no data, send nothing.
                        if (requestCode == WebActivity.VOICE_REQUEST && data != null) {
                            String speechResult = data.getStringExtra("voiceResult");
                            Log.i("jerryTest", "getResultCode: " + speechResult);
                            asycSendData(info, speechResult);
                        }
                    }
                });

            }
        }
    }

    /**
     * Builds an AsyncServiceResult from info's context, web view and callback ID, sets data, which
     * is null when the "voiceResult" extra is absent, and executes it.
     */
    private void asycSendData(ServiceInfo info, String data) {
        AsyncServiceResult asyncServiceResult = new AsyncServiceResult();
        asyncServiceResult.setContext(info.getContext());
        asyncServiceResult.setWebView(info.getWebView());
        asyncServiceResult.setCallbackID(info.getCallbackID());
        asyncServiceResult.setData(data);
        asyncServiceResult.execute();
    }
}
