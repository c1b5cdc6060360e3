/*
 * Answers the "main" call with the stored flag for whether the fingerprint lock can be used, read
 * from the app's SaasStorage and sent back through an AsyncServiceResult addressed by the caller's
 * callback ID.
 */
package com.eltevo.saas.plugin;

import android.content.Context;

import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.serviceModelFactory.AsyncServiceResult;
import com.eltevo.saas.storage.SaasStorage;

/**
 * 包功能：指纹
 */

public class CheckCanUseFingerPackage extends PackageBaseImpl {

    private AppContext app = AppContext.getInstance();

    private SaasStorage saasStorage = app.getStorage();

    @Override
    public void exec(Context context, String action, String param, ServiceInfo info) {
        if (action.equals("main")) {
            // The flag is sent as text, "true" or "false".
            asycSendData(info, saasStorage.getCanUseFingerLock() + "");
        }
    }

    /**
     * Copies the context, web view and callback ID from info into a new AsyncServiceResult, sets
     * the text and executes it; info must not be null.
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
