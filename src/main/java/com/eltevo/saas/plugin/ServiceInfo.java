/*
 * Carries what a plugin needs to answer one call: the callback ID, activity, web view and context.
 * The packages here copy its context, web view and callback ID into an AsyncServiceResult. Every
 * field is null until its setter runs, and the setters do no checks.
 */
package com.eltevo.saas.plugin;

import android.content.Context;

import com.eltevo.saas.activity.BaseActivity;
import com.eltevo.saas.view.SaasWebView;

/**
 * 包功能：ServiceInfo 插件信息汇总类
 */

public class ServiceInfo {

    private String callbackID;

    private BaseActivity activity;

    private SaasWebView webView;

    private Context context;

    public String getCallbackID() {
        return callbackID;
    }

    public void setCallbackID(String callbackID) {
        this.callbackID = callbackID;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public SaasWebView getWebView() {
        return webView;
    }

    public void setWebView(SaasWebView webView) {
        this.webView = webView;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
