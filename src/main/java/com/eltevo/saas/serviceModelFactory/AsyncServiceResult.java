/*
 * Carries the target web view and callback ID for a result that is delivered to the page after the
 * service call has already returned. Services set the context, web view and callback ID, set the
 * data, and then call execute. execute turns the data into a string through the inherited toResult
 * and, when that string is not null, passes it to the web view's doCallBack.
 */
package com.eltevo.saas.serviceModelFactory;

import android.content.Context;
import android.util.Log;

import com.eltevo.saas.activity.BaseActivity;
import com.eltevo.saas.view.SaasWebView;

public class AsyncServiceResult extends ServiceResult {
    private String callbackID;
    private Context context;
    private BaseActivity activity;
    private SaasWebView webView;

    public AsyncServiceResult() {
        super();
    }
    public void setCallbackID(String id){
        callbackID = id;
    }
    public String getCallbackID(){
        return callbackID;
    }
    public Context getContext() {
        return context;
    }
    public void setContext(Context context){
        this.context = context;
    }
    public void setActivity(BaseActivity activity){
        this.activity = activity;
    }
    public BaseActivity getActivity(){
        return this.activity;
    }
    public SaasWebView getWebView(){
        return this.webView;
    }
    public void setWebView(SaasWebView webView){
        this.webView = webView;
    }
    //下面就是两个将对应的callbackid 和 数据传回H5 --- 如果不需要保留回调执行则使用false，需要保留则使用true
    //默认是需要保留回调函数的
    public void execute() {
        execute(true);
    }
    /**
     * @param keep_callback 要执行是否执行callBackID执行相应的回调
     */
    public void execute(boolean keep_callback) {
        String res = super.toResult();
        if (res != null)
        {
            Log.i("jerryTest", "execute: "+getWebView()+" __ "+getCallbackID()+"___"+keep_callback);
            // The web view must be set before execute whenever toResult gives a non-null string.
            getWebView().doCallBack(getCallbackID(), res, keep_callback);
        }
    }
}
