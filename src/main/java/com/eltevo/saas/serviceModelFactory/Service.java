/*
 * Base class for bridge services. It holds the state of one call (callback id, context, raw
 * argument string and web view) and builds ServiceResult values. Content wraps data, Empty sends
 * an EmptyItem, and End sends no reply.
 */
package com.eltevo.saas.serviceModelFactory;

import android.content.Context;

import com.eltevo.saas.dataInfo.EmptyItem;
import com.eltevo.saas.view.SaasWebView;

import org.json.JSONObject;

public class Service {


    private JSONObject argJsonObject;
    private String args;
    private String callbackId;
    private Context context;
    /**
     * Per thread, so getWebView returns only what setWebView stored on the same thread; worker
     * threads see null unless they set their own.
     */
    private final ThreadLocal<SaasWebView> webView = new ThreadLocal<SaasWebView>();

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public SaasWebView getWebView() {
        return this.webView.get();
    }

    public void setWebView(SaasWebView webView) {
        this.webView.set(webView);
    }

    public void setArgs(String args) {
        this.args = args;
    }

    private JSONObject getArgJsonObject() throws Exception {
        // Parsed once and cached, so setArgs after the first parse does not change what
        // GetStringParameter reads.
        if (argJsonObject == null)
            argJsonObject = new JSONObject(args);
        return argJsonObject;
    }

    public String GetStringParameter(String key) throws Exception {
        JSONObject jsonObject = getArgJsonObject();
        // A missing key gives an empty string instead of an exception.
        if (!jsonObject.has(key))
            return "";
        return jsonObject.getString(key);
    }


    public ServiceResult Content(Object data) {
        ServiceResult result = new ServiceResult();
        result.setData(data);
        return result;
    }

    public ServiceResult Empty() {
        ServiceResult result = new ServiceResult();
        result.setData(new EmptyItem());
        return result;
    }

    /**
     * Carries neither data nor exception, so toResult returns null and the page gets no immediate
     * answer.
     */
    public ServiceResult End() {
        return new ServiceResult();
    }
}
