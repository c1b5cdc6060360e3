/*
 * Hosts a web page in a full-screen activity. On creation it pulls the web view out of the
 * PullableSaasWebview wrapper, loads the URL extra from the launching intent, applies the optional
 * mode and request data extras, and registers with AppManager until destroyed. onActivityResult
 * routes results from other screens back into the page: callback payloads go through doCallBack,
 * picked files go to the pending ValueCallback handed over by the web view listener, and NFC text
 * goes to a registered listener. Network changes toggle the no-network view. The back key walks
 * web history before closing, unless page script has taken over the key.
 */
package com.eltevo.saas.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.eltevo.saas.R;
import com.eltevo.saas.serviceModelFactory.ServiceResult;
import com.eltevo.saas.serviceModelFactory.WebViewService;
import com.eltevo.saas.utiletool.ImmersiveTitleBar;
import com.eltevo.saas.view.PullableSaasWebview;
import com.eltevo.saas.view.SaasWebView;

public class WebviewInfoActivity extends WebActivity {
    private boolean isNet;

    SaasWebView wv;
    PullableSaasWebview pullWv;
    public static final String INTENT_KEY_URL = "INTENT_KEY_URL";
    /**
     * Request codes for the file picker; onActivityResult picks the single-Uri or the Uri-array
     * callback by which of these two a result comes back with.
     */
    public static final int WEB_FILES_REQUEST = 209;
    public static final int WEB_FILES_ABOVE_L_REQUESt = 210;
    public static final String CALLBACKID_KEY = "CALLBACK_ID";

    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_info);
        pullWv = findViewById(R.id.webview_info_wv);
        ImmersiveTitleBar.setTranslucentNeedColor(this, "#dbbc85");
        // wv must be taken from the wrapper before loadUrl, because loadUrl reads it.
        wv = pullWv.getPullableSaaswebviewWebview();
        loadUrl();
        Intent intent = getIntent();
        String mode = intent.getStringExtra("mode");
        if (mode != null) {
            setMode(mode);
        } else {
            showBackButton("back");
        }
        String requestData = intent.getStringExtra("requestData");
        if (requestData != null) {
            setPageRequestData(requestData);
        }
        // Added here and removed in onDestroy, so AppManager holds this activity only while it is
        // alive.
        AppManager.getAppManager().pushActivity(this);
        wv.setSaasWebViewReceiveListenenr(new SaasWebView.SaasWebViewReceiveListenenr() {
            @Override
            public void getData(Object data) {
                // One callback object is stored in both fields through unchecked casts;
                // onActivityResult uses one field or the other by request code and clears it after
                // use.
                WebviewInfoActivity.this.uploadMessage = (ValueCallback<Uri>) data;
                WebviewInfoActivity.this.uploadMessageAboveL = (ValueCallback<Uri[]>) data;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().popActivity(this);
    }

    @Override
    public void setMode(String mode) {
        super.setMode(mode);
        // mode.equals throws on null, so callers must pass a value; onCreate checks for null
        // first.
        if (mode.equals("popup")) {
            setLeftTextBtnClose();
        }
    }


    public void loadUrl() {
        Intent intent = getIntent();
        String url = intent.getStringExtra(INTENT_KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            // Strips every whitespace character anywhere in the string, so " a b " becomes "ab"; a
            // null or empty URL skips this step.
            url = url.replaceAll("\\s*", "");
        }
        Log.i("xlftest", "url:" + url);

        // The cache mode is set before loading, so this page is fetched without the web cache.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.loadUrl(url);
    }

    /**
     * Starts this activity with only the URL extra, so onCreate finds no mode and shows the back
     * button.
     */
    public static void INTENT_KEY_URL(Context context, String url) {
        Intent intent = new Intent(context, WebviewInfoActivity.class);
        intent.putExtra(INTENT_KEY_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_CANCELED) {

            String callbackId = data.getStringExtra("callbackId");
            String data_copy = data.getStringExtra("data");
            // An empty payload becomes the two-character JSON literal "", so the spliced result
            // below still holds a value.
            data_copy = "".equals(data_copy) ? "\"\"" : data_copy;

            ServiceResult serviceResult = new ServiceResult();
            // A placeholder is serialized and its quoted form is then replaced by the raw payload,
            // so the payload lands unquoted; a payload {"a":1} is inserted as an object, not as an
            // escaped string.
            serviceResult.setData("$$$$");
            String valstr = serviceResult.toResult();
            valstr = valstr.replace("\"" + "$$$$" + "\"", data_copy);
            pullWv.getPullableSaaswebviewWebview().doCallBack(callbackId, valstr, true);
        } else if (requestCode == WEB_FILES_REQUEST) {
            //网页打开文件回调
            Log.i("jerryTest", "onActivityResult: ");
            if (uploadMessage == null) {
                return;
            }
            // A cancel or missing data sends null, which tells the page that no file was chosen;
            // the callback is cleared so it runs once.
            Uri result = (data == null || resultCode != RESULT_OK) ? null
                    : data.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == WEB_FILES_ABOVE_L_REQUESt) {
            Log.i("jerryTest", "网页原生打开文件标签onActivityResult: ");
            if (uploadMessageAboveL == null) {
                return;
            }
            Uri[] results = null;
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                Log.i("jerryTest", "getData: " + dataString);
                // Multiple picks arrive as ClipData; when a data string is also present, that
                // single Uri replaces the list.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        } else if (resultCode == ReadTextActivity.READTEXT_NFC && getNFCTextListener != null) {
            getNFCTextListener.getReadText(data.getStringExtra("textRecord"));
            Log.i("zptest", data.getStringExtra("textRecord"));
        }
    }

    @Override
    public void onNetChanges(int netWorkState) {
        changeNet(netWorkState);
        Log.i("netState", "onNetChange: " + netWorkState);
    }

    private void changeNet(int netState) {
        // -1 shows the no-network view, 0 and 1 hide it, and any other value leaves it unchanged.
        switch (netState) {
            case -1://无网络
                pullWv.changeNoNetStatus(true);
                break;
            case 0:
                pullWv.changeNoNetStatus(false);
                break;
            case 1:
                pullWv.changeNoNetStatus(false);
                break;
        }
    }

    public getNFCTextListener getNFCTextListener;

    public void setNFCTextData(getNFCTextListener getNFCTextListener) {
        this.getNFCTextListener = getNFCTextListener;
    }

    public interface getNFCTextListener {
        void getReadText(String text);
    }

    @Override
    public void onBackPressed() {
        // When isInterceptNative is set, the back key goes to the touch-back listener instead of
        // the history.
        if (!isInterceptNative) {
            Log.i("jerryTest", "onBackPressed:+呵呵呵呵" + isLoginView);
            // backCode NONECODE turns the back key into a no-op.
            if (backCode == WebViewService.NONECODE) {
                Log.i("jerryTest", "onBackPressed: ==noneCode");
            } else {
                // After a login page, one goBack always runs; if history remains, a second goBack
                // runs as well; otherwise the activity closes. The flag is reset in both cases.
                if (isLoginView) {
                    wv.goBack();
                    if (wv.canGoBack()) {
                        wv.goBack();
                        isLoginView = false;
                    } else {
                        isLoginView = false;
                        super.close();
                    }
                } else {
                    if (wv.canGoBack()) {
                        wv.goBack();
                    } else {
                        // super.close is called here rather than close, because close calls back
                        // into this method.
                        super.close();
                        wv.setFinishing(true);
                    }
                }
            }
        } else {
            if (getTouchBackListener != null) {
                Log.i("jerryTest", "onBackPressed: 存在监听");
                getTouchBackListener.touchBack(true);
            }
            Log.i("jerryTest", "onBackPressed: js拦截");
        }
    }

    @Override
    public void close() {
        // Routes close through the back-key logic, so it follows the same intercept and history
        // rules.
        onBackPressed();
    }
}
