/*
 * Handles page navigation and title-bar calls that web pages make into the native layer. open and
 * popup launch WebviewInfoActivity through toWebInfoActivity, passing the callback id, the URL,
 * optional request data and, for popups, a popup mode and an upward animation. closePopup pops
 * activities through AppManager and hands the returned activity the page's result data, while
 * getRequestData returns the current activity's page request data. The toolbar methods parse the
 * JSON and forward to JsExecNativeFunction only when the context is a TitleActivity. setViewButton
 * and goHome control the left title button and the return to the main screen.
 */
package com.eltevo.saas.serviceModelFactory;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eltevo.saas.activity.AppManager;
import com.eltevo.saas.activity.BaseActivity;
import com.eltevo.saas.activity.MainNewActivity;
import com.eltevo.saas.activity.TitleActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.component.JsExecNativeFunction;
import com.eltevo.saas.dataInfo.CommonItem;
import com.eltevo.saas.dataInfo.WebView;
import com.eltevo.saas.view.SaasWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview类的js协议解析
 *
 *
 */
public class WebViewService extends Service {

    /**
     * Left-button codes that setViewButton stores in toolBarBackcode and in
     * TitleActivity.backCode.
     */
    public static final int BACKCODE = 100;
    public static final int HOMECODE = 101;
    public static final int NONECODE = 102;

    /**
     * 打开二级网页界面
     *
     * @param sourceData
     * @throws Exception
     */
    public void open(final String sourceData) throws Exception {
        // The URL is read through GetStringParameter, not from sourceData directly, and any
        // exception it throws propagates because the method declares throws Exception; no request
        // data is passed.
        Log.i("jerryTest","打开网页二级界面: "+sourceData);
        toWebInfoActivity(GetStringParameter("url"), BaseActivity.TAG_ANIMATION_LEFT);
    }


    /**
     * 弹框url
     *
     * @param sourceData
     * @throws Exception
     */
    public void popup(final String sourceData) throws Exception {
        Log.i("jerryTest","popup: "+sourceData);
        String url = GetStringParameter("url");
        Log.i("jerryTest","弹窗网页二级界面: "+url);
        String data = GetStringParameter("data");
        // TAG_ANIMATION_UP makes toWebInfoActivity add the popup mode and use the upward
        // animation, and data travels as the requestData extra.
        toWebInfoActivity(url, BaseActivity.TAG_ANIMATION_UP, data);
    }

    /**
     * 获取页面请求数据
     *
     * @param sourceData
     */
    public ServiceResult getRequestData(final String sourceData) throws Exception {

        // The context must be a BaseActivity; its page request data is wrapped in a CommonItem and
        // returned synchronously as content.
        BaseActivity activity = (BaseActivity) getContext();
        CommonItem common = new CommonItem();
        common.setData(activity.getPageRequestData());

        return Content(common);
    }

    public void back(final String sourceData) {
        Log.i("jerryTest","back: "+sourceData);
        // Delegates to close, which pops the top activity from AppManager's stack; sourceData is
        // ignored in both methods.
        close(sourceData);
    }

    /**
     * 关闭当前页面
     *
     * @param sourceData
     */
    public void close(final String sourceData)
    {
        // 关闭的是自己
        AppManager.getAppManager().popActivity();
    }

    /**
     * 关闭弹框页面并返回数据
     *
     * @param sourceData
     */
    public void closePopup(final String sourceData)
            throws Exception
    {
        BaseActivity activity = AppManager.getAppManager()
                .popUntilPopupActivity();

        // If no activity is returned, the data parameter is never read and nothing receives a
        // result.
        if (activity != null)
        {
            String data = GetStringParameter("data");
            activity.result(data);
        }
    }

    /**
     * 设置标题
     * @param sourceData
     */
    public void setTitle(final String sourceData) {
        Log.i("jerryTest","setTitle: "+sourceData);
        try {
            JSONObject json = new JSONObject(sourceData);
            // "title" is required: if it is missing, the exception is caught and logged and the
            // title stays unchanged; contexts other than TitleActivity are ignored.
            String title = json.getString("title");
            if (getContext() instanceof TitleActivity) {
                JsExecNativeFunction.setTitle((TitleActivity) getContext(), title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *页面下拉刷新
     */
    public void disabledRefresh(final String sourceData) {
        Log.i("jerryTest","disabledRefresh: "+sourceData);
        try {
            JSONObject json = new JSONObject(sourceData);
            if (json.isNull("disabled")) {
                Log.i("jerryTest","disabledRefresh: 没传参数");
            } else {
                // The disabled value is passed to setRefresh unchanged; when the key is absent
                // only a log line is written.
                getWebView().setRefresh(json.getBoolean("disabled"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置页面右边按钮图标（支持系列字体）.
     * @param sourceData
     */
    public void addFontToolbar(final String sourceData){
        // The callback id, context and web view are taken before parsing and passed to
        // setRightToolBar with the id and font fields.
        String callbackId = getCallbackId();
        Context context = getContext();
        SaasWebView webView = getWebView();
        Log.i("jerryTest","addFontToolbar: " + sourceData);
        // A null sourceData returns here before any parsing; an empty or malformed string instead
        // reaches the catch below.
        if(sourceData == null){
            Log.i("jerryTest","addFontToolbar: 没给参数");
            return;
        }
        try {
            JSONObject json = new JSONObject(sourceData);
            String id = null;
            String fontFamily = null;
            String fontName = null;
            if(json.has("id")) {
                id = json.getString("id");
            }
            if(!json.isNull("fontFamily")) {
                fontFamily = json.getString("fontFamily");
            }
            if(!json.isNull("fontName")) {
                fontName = json.getString("fontName");
            }
            if(getContext() instanceof TitleActivity){
                Log.i("jerryTest","addFontToolbar: "+callbackId+"}{"+context+"}{"+webView);
                JsExecNativeFunction.setRightToolBar((TitleActivity)getContext(),id,fontFamily,fontName,callbackId,context,webView);
                // The web view also records that it has a right button, together with the same id,
                // font fields and callback id, so this state lives with the web view as well as
                // the activity.
                getWebView().setHaveRightBar(true);
                getWebView().setRightTooBarData(id, fontFamily, fontName, callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除右侧ToolBar
     * @param sourceData
     */
    public void deleteToolbar(final String sourceData){
        Log.i("jerryTest","deleteToolbar: "+ sourceData);
        try {
            JSONObject json = new JSONObject(sourceData);
            // Nothing is removed unless an id is given and the context is a TitleActivity.
            if (!json.isNull("id")) {
                String id = json.getString("id");
                if(getContext() instanceof TitleActivity) {
                    JsExecNativeFunction.delRightToolBar((TitleActivity)getContext(),id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使右侧button可用不可用
     * @param sourceData
     */
    public void disabledToolbar(final String sourceData){
        Log.i("jerryTest","disabledToolbar: "+sourceData);
        try {
            JSONObject json = new JSONObject(sourceData);
            // id defaults to null and disabled to false, and both are passed on even when the keys
            // are missing.
            String id = null;
            boolean disabled = false ;
            if (!json.isNull("id")){
                id = json.getString("id");
            }
            if(!json.isNull("disabled")){
                disabled = json.getBoolean("disabled");
            }
            if (getContext() instanceof TitleActivity){
                JsExecNativeFunction.disabledToolBar((TitleActivity)getContext(),id,disabled);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置右边按钮的文字
     * @param sourceData
     */
    public void addTextToolbar(final String sourceData){
        Log.i("jerryTest","addTextToolbar: "+sourceData);
        try {
            JSONObject json = new JSONObject(sourceData);
            String id = null;
            String text = null;
            if(!json.isNull("id")){
                id = json.getString("id");
            }
            if(!json.isNull("text")){
                text = json.getString("text");
            }
            if (getContext() instanceof TitleActivity){
                // Like addFontToolbar, the current callback id, context and web view are handed to
                // the toolbar helper with the id and text.
                JsExecNativeFunction.addTextToolbar((TitleActivity)getContext(),id,text,getCallbackId(),getContext(),getWebView());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改右侧文字
     * @param sourceData
     */
    public void changeTextToolbar(final String sourceData){
        Log.i("jerryTest","changeTextToolbar: "+ sourceData);
        try {
            JSONObject json = new JSONObject(sourceData);
            String id = null;
            String text = null;

            if(!json.isNull("id")){
                id = json.getString("id");
            }

            if (!json.isNull("text")){
                text = json.getString("text");
            }

            if(getContext() instanceof TitleActivity){
                // Only the id and text are passed, with no callback id, so this changes the text
                // of an existing button and adds no new button.
                JsExecNativeFunction.changeTextToolbar((TitleActivity)getContext(),id,text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Last code chosen by setViewButton; 0 until setViewButton sets it.
     */
    private int toolBarBackcode;


    private WebView toWebInfoActivity(String url, int code) {
        // Same as the three-argument form with no request data.
        return toWebInfoActivity(url, code, null);
    }

    private WebView toWebInfoActivity(String url, int code, String data) {
        Intent intent = new Intent(getContext(), WebviewInfoActivity.class);
        intent.putExtra("CALLBACK_ID", getCallbackId());
        intent.putExtra("INTENT_KEY_URL", url);
        // The context must be a BaseActivity; it starts the new page.
        BaseActivity activity = (BaseActivity) getContext();
        // The returned object carries only the source activity's id and is not attached to the
        // intent.
        WebView filter = new WebView();
        filter.setID(activity.getId());
        intent.putExtra("requestData", data);

        // 708 表示弹框方式打开
        if (code == BaseActivity.TAG_ANIMATION_UP) {
            intent.putExtra("mode", "popup");
            activity.startActivityByUpAnimation(intent);
        } else {
            activity.startActivity(intent);
        }

        return filter;
    }


    public void setViewButton(final String sourceData){

        Log.i("jerryTest","setViewButton: "+ sourceData);

        try {
            JSONObject json = new JSONObject(sourceData);

            // "back" and "none" cast the context to TitleActivity without a check, while "home"
            // changes the button only inside a WebviewInfoActivity and otherwise only updates
            // toolBarBackcode; unknown codes and a missing key change nothing.
            if (!json.isNull("buttonCode")) {
                String buttonCode = json.getString("buttonCode");
                if (buttonCode.equals("back")) {
                    toolBarBackcode = BACKCODE;
                    ((TitleActivity)getContext()).backCode = BACKCODE;
                    ((TitleActivity)getContext()).showBackButton("back");
                }else if (buttonCode.equals("home")) {
                    toolBarBackcode = HOMECODE;
                    if(getContext() instanceof WebviewInfoActivity) {
                        ((TitleActivity) getContext()).webViewContext = getContext();
                        ((TitleActivity) getContext()).backCode = HOMECODE;
                        ((TitleActivity) getContext()).showBackButton("home");
                    }
                } else if (buttonCode.equals("none")) {
                    toolBarBackcode = NONECODE;
                    ((TitleActivity)getContext()).disappearLeftButton();
                    ((TitleActivity)getContext()).backCode = NONECODE;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void goHome(final String sourceData) {
        Log.i("jerryTest","goHome: "+sourceData);
        // Only a WebviewInfoActivity reacts: it opens MainNewActivity with home=false and finishes
        // itself, while other contexts ignore the call.
        if (getContext() instanceof WebviewInfoActivity) {
            Intent intent = new Intent(getContext(), MainNewActivity.class);
            intent.putExtra("home", false);
            getContext().startActivity(intent);
            ((WebviewInfoActivity) getContext()).finish();
        }
    }


}
