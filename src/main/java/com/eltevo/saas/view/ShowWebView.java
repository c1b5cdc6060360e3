/*
 * Inflates a layout that holds a PullableSaasWebview and passes loading, callbacks, and title and
 * toolbar queries on to the SaasWebView inside it. On creation it also clears the text toolbar
 * items of a TitleActivity host, so a new page starts without earlier toolbar entries.
 */
package com.eltevo.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.eltevo.saas.R;
import com.eltevo.saas.activity.TitleActivity;
import com.eltevo.saas.component.JsExecNativeFunction;
import com.eltevo.saas.context.AppContext;

import java.util.ArrayList;

public class ShowWebView extends LinearLayout {
    private PullableSaasWebview webview;
    private AppContext app = AppContext.getInstance();
    private Context context;
    public ShowWebView(Context context) {
         this(context,null);
    }

    public ShowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.show_webview_view,this);
        initView();
        delAllToolBar();

    }

    private void initView() {
        // The layout must contain a PullableSaasWebview with this id, since every other method
        // goes through it.
        webview = (PullableSaasWebview) findViewById(R.id.show_webview_view_main);
    }

    /**
     * 清空右侧toolbar
     */
    private void delAllToolBar() {
        if (getContext() instanceof TitleActivity) {
            Log.i("jerryTest", "delAllToolBar: 删除右边toolbar再加载");
            JsExecNativeFunction.delAllTextToolbar((TitleActivity) getContext());
        }
    }

    /**
     * 当前网页的索引 ，网页地址数组
     */
    public void loadUrl(int index, ArrayList<String> urls) {
        // index must lie within urls, or get throws IndexOutOfBoundsException.
        Log.i("jerryTest", "loadUrl: " + urls.get(index));
        webview.getPullableSaaswebviewWebview().loadUrl(urls.get(index));

    }

    /**
     * 向网页发送callback的id
     * @param callbackId  回调的id
     */
    public void doCallBack(final String callbackId, final String args, final boolean isDestroyCallback) {
        // SaasWebView.doCallBack posts to the view's thread itself, so this may be called from any
        // thread.
        webview.getPullableSaaswebviewWebview().doCallBack(callbackId, args, isDestroyCallback);
    }

    //当前的标题
    public String getTitle() {
        // Null until a title without ':' or '/' arrives in a TitleActivity that is not a
        // WebviewInfoActivity.
        return webview.getPullableSaaswebviewWebview().getCurrentTitle();
    }

    //是否拥有右边的toolbar
    public boolean getHaveRightToolBar() {
        return webview.getPullableSaaswebviewWebview().getHaveRightBar();
    }

    //右边toolbar的数据
    public ArrayList<String> getRightToobarData() {
        return webview.getPullableSaaswebviewWebview().getRightToobarData();
    }
    /**
     * 得到webview子内容
     */
    public SaasWebView getSaasWebView() {
        return webview.getPullableSaaswebviewWebview();
    }

    public PullableSaasWebview getPullSaasWebview() {
        return webview;
    }
}
