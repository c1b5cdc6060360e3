/*
 * Wraps the X5 web view so pages from the app's own server can call native services and get
 * results back, and so page events reach the hosting screen. init sets up the web settings and
 * installs a download listener, a chrome client and a web client. These forward title, progress,
 * full-screen, file-chooser and navigation events to listeners that the host sets. Pages call exec
 * on the registered JavaScript object; each request is checked against pageUrl, run on the view's
 * thread through ServiceFactory, and answered by injecting a javascript: call to
 * BM.webBridge.callback. Over-scroll hooks track whether the page is being pulled down from its
 * top, so a pull-to-refresh container can ask canDoRefresh.
 */
package com.eltevo.saas.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.eltevo.saas.BuildConfig;
import com.eltevo.saas.activity.TitleActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.http.obj.Config;
import com.eltevo.saas.serviceModelFactory.Bootstrap;
import com.eltevo.saas.serviceModelFactory.CameraService;
import com.eltevo.saas.serviceModelFactory.Service;
import com.eltevo.saas.serviceModelFactory.ServiceFactory;
import com.eltevo.saas.serviceModelFactory.ServiceResult;
import com.eltevo.saas.utiletool.AttachmentDownloadThread;
import com.eltevo.saas.utiletool.DownLoadNotification;
import com.eltevo.saas.utiletool.GetConfigObject;
import com.eltevo.saas.view.x5.X5WebViewEventHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;

/**
 * 封装的Webview
 */
public class SaasWebView extends WebView {
    /**
     * Shared application context, used here for the stored config, the cookies and the server
     * addresses.
     */
    public static final AppContext app = AppContext.getInstance();
    /**
     * Redirect configuration, parsed again from storage at every page start while a listener is
     * set.
     */
    Config config;
    /**
     * Callback id of the latest CameraService request, kept static so the camera result can be
     * reported to the page after the bridge call has returned.
     */
    public static String callbackid;
    /**
     * Created on the view's thread when a service returns no immediate result; each later message
     * carrying a ServiceResult is sent to the page as a non-final callback. Because it is static,
     * each new pending call replaces the previous handler.
     */
    public static Handler handler;
    /**
     * Last download progress shown; all downloads of this view share it, so a notification is
     * refreshed only when the rate differs from it.
     */
    private int numRate = 0;//进度
    public   SaasWebViewReceiveListenenr saasWebViewReceiveListenenr;// 文件上传的回调监听
    private String currentTitle;//当前的标题
    /**
     * Raw screen x and y of the most recent ACTION_DOWN, in that order; empty until the first
     * touch.
     */
    ArrayList<Integer> coordinate = new ArrayList<>();
    private AllowFullScreen fullScreenListener;//全屏监听
    /**
     * Set once the user drags down while the page is clamped at its top; cleared on ACTION_UP.
     */
    private boolean canDoRefresh = false;
    /**
     * True only while the last over-scroll was clamped vertically at scroll position 0.
     */
    private boolean isClampedY = false;
    private boolean haveRightBar = false;//是否有右边的toolbar
    private SaasWebviewListener saasWebviewListener;// 监听器
    private SaasWebviewRefreshListener saasWebviewRefreshListener;//允许下拉刷新
    /**
     * Flat list of toolbar entries in groups of four: role, display, value, displayName. Entries
     * are only ever appended.
     */
    private ArrayList<String> rightToolBar = new ArrayList<>();
    /**
     * Set by the host through setFinishing; while true, JavaScript alerts are not shown as
     * dialogs.
     */
    private boolean isFinishing = false;
    private Context context;
    private boolean refresh = true;
    /**
     * Updated by loadUrl and onPageStarted; isAppPage checks it before any native service runs.
     */
    private String pageUrl;//当前网页地址，只有本应用服务器上的网页可调用原生服务

    public SaasWebView(Context context) {
        this(context, null);
    }

    public SaasWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setSaasWebviewRefreshListener(SaasWebviewRefreshListener saasWebviewRefreshListener) {
        this.saasWebviewRefreshListener = saasWebviewRefreshListener;
    }

    /**
     * The flag reaches the listener inverted, so setRefresh(true) calls
     * listener.setRefresh(false); with no refresh listener set, nothing happens.
     */
    public void setRefresh(boolean refresh) {
        if (saasWebviewRefreshListener != null) {
            saasWebviewRefreshListener.setRefresh(!refresh);
        }
    }


    public void setSaasWebViewReceiveListenenr(SaasWebViewReceiveListenenr saasWebViewReceiveListenenr) {
        this.saasWebViewReceiveListenenr = saasWebViewReceiveListenenr;
    }

    public String getCurrentTitle() {
        if (currentTitle != null) {
            return currentTitle;
        }
        return null;
    }

    public void setCuttentTitle(String title) {
        currentTitle  = title;
    }
    public void setHaveRightBar(boolean flag) {
        haveRightBar = flag;
    }
    public boolean getHaveRightBar() {
        return haveRightBar;
    }

    /**
     * Each call appends one four-element group, so readers of getRightToobarData must step through
     * the list in fours.
     */
    public void setRightTooBarData(String role, String display, String value, String displayName) {
        rightToolBar.add(role);
        rightToolBar.add(display);
        rightToolBar.add(value);
        rightToolBar.add(displayName);
    }

    public ArrayList<String> getRightToobarData() {
        return rightToolBar;
    }

    /**
     * Called from both constructors. The clients installed here read the listener fields when
     * events arrive, so listeners may be set after construction.
     */
    private void init(final Context context) {
        this.context = context;
        this.setWebViewClientExtension(new X5WebViewEventHandler(this));
        // JavaScript must be on for pages to reach the _belvolyNative bridge added below.
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        String appCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, String contentDisposition, String mimetype, final long contentLength) {
                Log.i("jerryTest", "onDownloadStart: \u5f00\u59cb\u4e0b\u8f7d\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                Log.i("jerryTest", "onDownloadStart:" + url + "-----" + userAgent + "-----" + contentDisposition + "-----" + mimetype + "-----" + contentLength);
                // The name is whatever follows the first '=' in Content-Disposition, with double
                // quotes removed; e.g. attachment; filename="report.pdf" gives report.pdf. Without
                // filename= the name stays empty.
                String fileName = "" ;
                if(contentDisposition.contains("filename=")) {
                    int dot = contentDisposition.indexOf("=");
                    int length = contentDisposition.length();
                    fileName = contentDisposition.substring(dot + 1,length).replace("\"", "");
                }
                // The download runs on its own thread. The progress callback builds a new
                // notification helper on each call and updates it only when the percentage differs
                // from numRate.
                new Thread(new AttachmentDownloadThread(context, url, fileName , new AttachmentDownloadThread.OnDownloadRateChangeListener() {

                    @Override
                    public void onCurrentRateChange(boolean succeed, int fileSize, int currentRate) {
                        DownLoadNotification downLoadNotification = new DownLoadNotification(context);
                        if (currentRate != numRate) {
                            numRate = currentRate;
                            downLoadNotification.showCustomProgressNotify(currentRate, "正在下载", "下载文件");
                            downLoadNotification.setNotify(currentRate);

                        }
                    }
                })).start();
            }
        });


        // Pages reach JavaScriptListener.exec through this object name.
        this.addJavascriptInterface(new JavaScriptListener(), "_belvolyNative");

        this.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, final String title) {
                Log.i("jerryTest", "onReceivedTitle: " + title);
                // A title containing ':' or '/' looks like a URL or a path rather than a page
                // title, so it is neither forwarded nor stored.
                boolean isLocalPath = title.contains(":") || title.contains("/") ? true : false;
                if (!isLocalPath) {
                    if (saasWebviewListener != null) {
                        saasWebviewListener.onReceiveTitle(title);
                    }
                    // Posted to the view's thread. A WebviewInfoActivity shows the title directly,
                    // any other TitleActivity has it saved for getCurrentTitle, and other hosts
                    // ignore it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (context instanceof TitleActivity) {
                                if (context instanceof WebviewInfoActivity) {
                                    ((WebviewInfoActivity) context).setTitleText(title);
                                } else {
                                    Log.i("jerryTest", "网页设置标题文字: " + title);
                                    setCuttentTitle(title);
                                }
                            }
                        }
                    });

                }

            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                return super.getDefaultVideoPoster();
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // The dialog only displays the message; its button does nothing beyond closing it.
                AlertDialog alertDialog = new AlertDialog.Builder(context )
                        .setTitle("系统提示")
                        .setMessage(message)
                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                if (!isFinishing()) {
                    alertDialog.show();
                }
                // The alert is confirmed at once, so the page continues without waiting for the
                // dialog; returning true suppresses the default alert.
                jsResult.confirm();
                return true;
            }


            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (saasWebviewListener != null) {
                    saasWebviewListener.onProgressChange(newProgress);
                }
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                Log.i("jerryTest", "onShowCustomView: 全屏");
                if (fullScreenListener != null) {
                    Log.i("jerryTest", "onShowCustomView: 全屏监听存在");
                    fullScreenListener.fullScreen(view, customViewCallback);
                }

            }

            @Override
            public void onHideCustomView() {
                Log.i("jerryTest", "onHideCustomView: 取消全屏");
                if (fullScreenListener != null) {
                    Log.i("jerryTest", "onHideCustomView: 取消监听存在");
                    fullScreenListener.cancelFullScreen();
                }
            }

            // The Uri[] callback goes to the receive listener, which must later deliver the chosen
            // files; the chooser is started with the request code for this callback form.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (saasWebViewReceiveListenenr != null) {
                    saasWebViewReceiveListenenr.getData(filePathCallback);
                }
                openFileChooseActivity(true);
                return true;
            }

            // The single-Uri chooser entry points each hand a ValueCallback<Uri> to the listener
            // and use the other request code.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                if (saasWebViewReceiveListenenr != null) {
                    saasWebViewReceiveListenenr.getData(uploadMsg);
                }
                openFileChooseActivity(false);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (saasWebViewReceiveListenenr != null) {
                    saasWebViewReceiveListenenr.getData(uploadMsg);
                }
                openFileChooseActivity(false);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (saasWebViewReceiveListenenr != null) {
                    saasWebViewReceiveListenenr.getData(uploadMsg);
                }
                openFileChooseActivity(false);
            }
 });
        setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // Recorded on every page start, redirects included, so isAppPage judges the page
                // that is actually loading.
                pageUrl = url;
                if (saasWebviewListener != null) {

                    //拦截网页
                    String configJson = app.getStorage().getConfig();
                    config = GetConfigObject.getConfig(configJson);
                    // Only the first redirect rule is checked, and its source URL is matched
                    // case-insensitively as a substring.
                    if(config.getIntercepts() != null && config.getIntercepts().getRedirects() != null && !config.getIntercepts().getRedirects().isEmpty()){
                        String urlRegex = (config.getIntercepts().getRedirects()).get(0).getSourceUrl();

                        String ParRegex =(config.getIntercepts().getRedirects()).get(0).getDestinationUrl();
                        Log.i("jerryTest", "onPageStarted: 当前"+url);
                        Log.i("jerryTest", "onPageStarted: "+urlRegex+"\n"+ParRegex);
                        if(url.toLowerCase().contains(urlRegex.toLowerCase())){
                            String prototype = url.substring(url.indexOf("://") + 3, url.length());
                            String redirectUrl = ParRegex.replace("$rawurl$", prototype);
                            Log.i("jerryTest", "onPageStarted: 替换后地址"+redirectUrl);
                            // When the rule matches, onStart receives the redirect URL here and
                            // then receives the original URL again below.
                            saasWebviewListener.onStart(webView,redirectUrl,bitmap);
                        }
                    }
                    saasWebviewListener.onStart(webView, url, bitmap);

                }
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (saasWebviewListener != null) {
                    saasWebviewListener.onUrlChange(url);
                }
                try {
                    Log.d("SaasWebView", "url:" + url);
                    Uri uri = Uri.parse(url);

                    // Schemes other than http and https, such as tel: or mailto:, are handed to
                    // the system with ACTION_VIEW and are not loaded here. A URL with no scheme,
                    // or one no app can open, throws; the error is logged and the method returns
                    // false, so the web view loads the URL itself.
                    if (!uri.getScheme().equalsIgnoreCase("http") && !uri.getScheme().equalsIgnoreCase("https")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SaasWebView", "e:", e);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (saasWebviewListener != null) {
                    saasWebviewListener.onFinish(webView, url);
                }
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                if (saasWebviewListener != null) {
                    saasWebviewListener.onReceivedError(webView, errorCode);
                }
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                // The last four characters decide the type, so only .jpg and .png resources, in
                // any letter case, cancel the host's timer.
                String firstSuffix = url.substring(url.length() - 4, url.length());
                if (firstSuffix.toLowerCase().equals(".jpg") || firstSuffix.toLowerCase().equals(".png")) {
                    if (saasWebviewListener != null) {
                        saasWebviewListener.onCancelTimer();
                    }
                }
                //此处判断使用的是链接地址的后缀
                super.onLoadResource(webView, url);
            }
        });
        // Remote debugging of page content needs API 19 or higher and is turned on only when
        // BuildConfig.DEBUG is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //远程调试，只在调试版本中打开
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

    }

    public void setSaasWebviewListener(
            SaasWebviewListener webviewListener) {
        this.saasWebviewListener = webviewListener;
    }

    /**
     * @param twoOrFive 是否来自onShowFileChooser
     */
    private void openFileChooseActivity(boolean twoOrFive) {
        // Opens a chooser for any openable file type. The request code tells WebviewInfoActivity
        // which callback form to answer; for any other host no chooser is started.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        if(context instanceof WebviewInfoActivity){
            if(twoOrFive){
                ((WebviewInfoActivity) context).startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        WebviewInfoActivity.WEB_FILES_ABOVE_L_REQUESt);
            }else{
                ((WebviewInfoActivity) context).startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        WebviewInfoActivity.WEB_FILES_REQUEST);
            }

        }

    }

    /**
     * Services may report from any thread, because the script is injected on the view's thread
     * through post.
     */
    public void doCallBack(final String callbackID, final String args, final boolean isDestroyCallback) {
        Log.i("xlftest", "callback:" + callbackID + "/ args: /" + args + "isDestroyCallback" + isDestroyCallback);
        post(new Runnable() {

            @Override
            public void run() {
                loadCallbackScript(callbackID, args, isDestroyCallback);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        String x5Cookie = app.getStorage().getX5Cookies();
        Log.i("jerryTest", "加载得到的cookie: "+x5Cookie);
        Log.i("jerryTest", "SaasWebView+loadUrl: 加载网页" + url + "      " + saasWebviewListener);
        // The listener hears of every explicit load. pageUrl is set before loading, so bridge
        // calls from the new page are checked against it.
        if (saasWebviewListener != null) {
            saasWebviewListener.onUrlChange(url);
        }
        pageUrl = url;
        super.loadUrl(url);
    }

    /**
     * js加载回调
     */
    public void loadCallbackScript(final String callbackId, String args, final boolean isDestroyCallback) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again; e.g. a'b\c becomes a\'b\\c, which keeps args a valid single-quoted
        // JavaScript string.
        args = args.replace("\\", "\\\\").replace("'", "\\'");
        // Produces, for example, javascript:BM.webBridge.callback('7','{"ok":1}',true).
        String scriptStr = String.format("javascript:%s.callback('%s','%s',%s)", "BM.webBridge", callbackId, args, isDestroyCallback ? "true" : "false");
        Log.i("xlftest", "scriptStr:" + scriptStr);
        // Calling super.loadUrl skips this class's override, so pageUrl and the listener's URL
        // stay unchanged by the script.
        super.loadUrl(scriptStr);
    }

    public ArrayList<Integer> getDispatchTouchEvent() {
        return coordinate;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is recorded, so getDispatchTouchEvent tells where the current
        // gesture began.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            coordinate.clear();
            coordinate.add((int) ev.getRawX());
            coordinate.add((int) ev.getRawY());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置允许全屏
     */
    public void setFullScreenListener(AllowFullScreen fullScreen) {
        this.fullScreenListener = fullScreen;
    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * These tbs_ hooks take an extra View and run the base handling through the super_ methods;
     * only over-scroll, overScrollBy and touch also update the refresh state.
     */
    public boolean tbs_dispatchTouchEvent(MotionEvent ev, View v) {
        return super_dispatchTouchEvent(ev);
    }

    public boolean tbs_onInterceptTouchEvent(MotionEvent ev, View v) {
        return super_onInterceptTouchEvent(ev);
    }

    public void tbs_onScrollChanged(int l, int t, int oldl, int oldt, View v) {
        super_onScrollChanged(l, t, oldl, oldt);
    }

    public void tbs_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View v) {

        // Being clamped at scrollY 0 means the page is at its top and cannot scroll further up.
        if (clampedY && scrollY == 0) {
            isClampedY = true;//这句判断，确保sonscroll的时候，是已经可以再现在滚上来出现refresh
        } else {
            isClampedY = false;
        }
        super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);


    }

    public void tbs_computeScroll(View v) {

        super_computeScroll();
    }

    public boolean tbs_overScrollBy(int deltaX, int deltaY,
                                    int scrollX, int scrollY,
                                    int scrollRangeX, int scrollRangeY,
                                    int maxOverScrollX, int maxOverScrollY,
                                    boolean isTouchEvent, View v) {

        // A negative deltaY while clamped at the top is a downward pull, which arms refresh.
        if (isClampedY == true && deltaY < 0) {

            canDoRefresh = true;
        }

        return super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public boolean tbs_onTouchEvent(MotionEvent ev, View v) {
        // Lifting the finger ends the gesture, so both flags are reset for the next pull.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            isClampedY = false;
            canDoRefresh = false;
        }

        return super_onTouchEvent(ev);
    }

    public boolean canDoRefresh() {
        // Also requires that the page is still at its top, in case it scrolled after the pull was
        // armed.
        return canDoRefresh && 0 == getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setFinishing(boolean finishing) {
        this.isFinishing = finishing;
    }

    private boolean isFinishing() {
        return isFinishing;
    }


    /**
     * 网页是否来自本应用的服务器（server.address或配置的baseURI所在的主机）
     */
    private boolean isAppPage(String url) {
        // Only hosts are compared, case-insensitively, against the server address host and, when
        // set, the base URL host; scheme and port are ignored. A null URL, or one without a host,
        // is rejected.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(app.getServerAddress()).getHost())
                || app.getBaseUrl() != null && host.equalsIgnoreCase(Uri.parse(app.getBaseUrl()).getHost()));
    }

    public class JavaScriptListener {

        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String arguments) {
            Log.i("xlftest", "exec:" + service + "/" + action + "/" + callbackId + "/" + arguments);
            Bootstrap.Run();
            // Posting runs the lookup, the execution and the callback on the view's thread.
            post(new Runnable() {

                @Override
                public void run() {
                    ServiceResult result = null;
                    try {
                        // A page whose host is not the app's server gets an error result instead
                        // of running the service.
                        if (!isAppPage(pageUrl)) {
                            throw new Exception("网页无权调用原生服务");
                        }
                        Service nativeService = ServiceFactory.FindService(service);

                        nativeService.setContext(context);
                        nativeService.setArgs(arguments);
                        nativeService.setCallbackId(callbackId);
                        Log.i("jerryTest", "run: " + callbackId + "  start");
                        nativeService.setWebView(SaasWebView.this);
                        // Only camera requests store their id in the static callbackid for later
                        // delivery.
                        if (nativeService instanceof CameraService) {
                            callbackid = callbackId;
                        }

                        result = ServiceFactory.Execute(nativeService, action, arguments);
                    } catch (Exception ex) {
                        Log.e("xlftest", "", ex);
                        ex.printStackTrace();
                        result = new ServiceResult();
                        result.setData(ex);
                    }

                    // A non-null result is final and is sent once with isDestroyCallback true,
                    // unless toResult gives null. A null result means the service answers later: a
                    // new static handler is installed, and it sends each message's result with
                    // isDestroyCallback false.
                    if (result != null) {
                        String json = result.toResult();
                        if (json != null)
                            doCallBack(callbackId, json, true);
                    } else {
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                ServiceResult result = (ServiceResult) msg.obj;
                                doCallBack(callbackId, result.toResult(), false);
                            }
                        };
                    }
                }
            });

        }
    }

    /**
     * 改写WebviewClient/WebChromeClient监听
     */
    public interface SaasWebviewListener {
        void onProgressChange(int newProgress);

        void onStart(WebView webView, String url, Bitmap bitmap);

        void onFinish(WebView webView, String url);

        void onReceiveTitle(String title);

        void onUrlChange(String url);

        void onReceivedError(WebView webView, int errorCode);

        /**
         * Called when a .jpg or .png resource loads.
         */
        void onCancelTimer();
    }

    /**
     * 允许下拉刷新监听
     */
    public interface SaasWebviewRefreshListener {
        /**
         * Receives the inverse of the value passed to SaasWebView.setRefresh.
         */
        void setRefresh(boolean flag);
    }

    /**
     * 全屏监听
     */
    public interface AllowFullScreen {
        /**
         * Gets the view and callback from onShowCustomView; cancelFullScreen follows
         * onHideCustomView.
         */
        void fullScreen(View view, IX5WebChromeClient.CustomViewCallback customViewCallback);

        void cancelFullScreen();
    }

    /**
     * Same name that the bridge object is registered under in init.
     */
    public static final String BELVOLY_NATIVE = "_belvolyNative";

    public interface  SaasWebViewReceiveListenenr {
        /**
         * Gets the file chooser's ValueCallback, which is for Uri or Uri[] depending on the entry
         * point; hence the Object parameter.
         */
        void getData(Object data);
    }
}
