/*
 * A LinearLayout that inflates a layout holding a web view, a progress bar, a pull-to-refresh
 * frame and a view flipper, then wires them together through the web view's listeners. Progress
 * events fade the bar in and out and end a pull refresh once progress reaches 99. URL changes
 * update the hosting TitleActivity and check the stored config's redirect rules, which may flip to
 * the no-network or error child. Each onStart arms a one-shot timer that shows the no-network
 * child if progress is still below 100 when it fires. A pull refresh is allowed only when both the
 * web view and the flag from its refresh listener agree, and it reloads the page.
 */
package com.eltevo.saas.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.eltevo.saas.R;
import com.eltevo.saas.activity.LoginActivity;
import com.eltevo.saas.activity.TitleActivity;
import com.eltevo.saas.component.JsExecNativeFunction;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.http.obj.Config;
import com.eltevo.saas.utiletool.GetConfigObject;
import com.eltevo.saas.view.refresh.SaasFrameLayout;
import com.tencent.smtt.sdk.WebView;

import java.util.Timer;
import java.util.TimerTask;

import saas.beyondbit.com.refreshview.refresh.PtrFrameLayout;
import saas.beyondbit.com.refreshview.refresh.PtrHandler;

public class PullableSaasWebview extends LinearLayout {

    public static final int NORMAL = 500;//普通显示
    public static final int NO_NET = 501;//无网络
    public static final int NO_RESOURCE = 502;//无资源
    public static final int ERROR = 503;
    public static final int FULL_VIDEO = 504;//全屏显示
    /**
     * Flipper child 1; tapping it returns to child 0 and reloads the page.
     */
    private RelativeLayout noNetRl;

    SaasWebView saasWebView;
    ProgressBar pbWebviewLoading;
    SaasFrameLayout saasFrameLayout;
    ViewFlipper pullSaasViewFlipper;

    /**
     * Shared singleton that supplies the progress-bar setting, the stored config string and the
     * login URL.
     */
    public static final AppContext app = AppContext.getInstance();

    /**
     * Written by the web view's refresh listener and combined with the web view's own check in
     * checkCanDoRefresh.
     */
    private boolean canDoRefresh = true;

    /**
     * Latest progress value; the timeout task also reads it from the Timer thread.
     */
    private int newNum;
    private int oldNum;
    /**
     * True once the fade-in has started for the current load, so repeated progress events below 99
     * do not restart it; reset when progress reaches 99.
     */
    private boolean isPlayedAnimIn = false;
    private Animation animIn, animOut;
    private Context context;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 网络不可用
                    break;

            }
        }
    };

    private Timer timer;
    private TimerTask tt;
    /**
     * Milliseconds as passed to Timer.schedule: 1,500,000 ms is 25 minutes.
     */
    private long timeout = 1500000;
    /**
     * Only onReceivedError writes this, setting it to true.
     */
    private boolean isError = false;
    /**
     * Whether progress rose since the previous event; forced to true at 100 and reset to false in
     * onFinish.
     */
    private boolean isAdd = false;

    public PullableSaasWebview(Context context) {
        this(context, null);
    }

    public PullableSaasWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for toLoginActivity, which casts it to Activity.
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        View rootView = View.inflate(context, R.layout.pullable_saaswebview, null);
        addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        saasWebView = (SaasWebView) rootView.findViewById(R.id.pullable_saaswebview_webview);
        pbWebviewLoading = rootView.findViewById(R.id.pullable_saaswebview_progressbar);
        saasFrameLayout = rootView.findViewById(R.id.pullable_saaswebview_pullLayout);
        saasFrameLayout.setPtrHandler(mPtrHandler);

        pullSaasViewFlipper = rootView.findViewById(R.id.pull_saas_vf);
        // Child 0 shows the page, child 1 the no-network panel and child 2 the error view, as
        // chosen in onUrlChange.
        pullSaasViewFlipper.setDisplayedChild(0);
        // The flipper's second child must be a RelativeLayout or this cast throws; tapping it
        // shows the page again and reloads it.
        noNetRl = (RelativeLayout) pullSaasViewFlipper.getChildAt(1);
        noNetRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pullSaasViewFlipper.setDisplayedChild(0);
                saasWebView.reload();
            }
        });

        saasWebView.setSaasWebviewRefreshListener(new SaasWebView.SaasWebviewRefreshListener() {
            @Override
            public void setRefresh(boolean canDoRefresh) {
                PullableSaasWebview.this.canDoRefresh = canDoRefresh;
            }
        });
        saasWebView.setSaasWebviewListener(new SaasWebView.SaasWebviewListener() {
            @Override
            public void onProgressChange(final int progress) {
                // Worked trace: 30 after 10 sets isAdd true, 20 after 30 sets it false, and 100
                // always sets it true.
                newNum = progress;
                Log.i("testTIME", "isAdd=" + isAdd);
                Log.i("testTIME", "new=" + newNum);
                if (newNum != 100) {
                    if (newNum > oldNum) {
                        isAdd = true;
                    } else {
                        isAdd = false;
                    }
                } else {
                    isAdd = true;
                }
                Log.i("testTIME", "old=" + oldNum);
                oldNum = newNum;

                // The bar is only touched inside this posted runnable, which runs on the UI thread
                // after init has loaded animIn and animOut.
                PullableSaasWebview.this.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("testTIME", "progress: " + progress + "] [" + isPlayedAnimIn);
                        // At 99 or above the bar fades out, and animOut's end listener then sets
                        // it GONE. The flag is cleared so the next load fades in again, and any
                        // pull refresh in progress is finished even before 100 arrives.
                        if(progress >=99){
                            pbWebviewLoading.startAnimation(animOut);
                            isPlayedAnimIn = false;
                            saasFrameLayout.refreshComplete();
                        }
                        else {
                            // Below 99 the app setting decides whether the bar is shown, but the
                            // fade-in still starts once either way.
                            if (app.isShowProgressbar()) {
                                pbWebviewLoading.setVisibility(View.VISIBLE);
                                pbWebviewLoading.setProgress(progress);
                            } else {
                                pbWebviewLoading.setVisibility(View.GONE);
                            }
                            if (!isPlayedAnimIn) {
                                pbWebviewLoading.startAnimation(animIn);
                                isPlayedAnimIn = true;
                            }
                        }

                    }
                });
            }

            @Override
            public void onUrlChange(final String url) {
                PullableSaasWebview.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Toolbar text is cleared on every URL change while the host is a
                        // TitleActivity.
                        if (getContext() instanceof TitleActivity) {
                            JsExecNativeFunction.delAllTextToolbar(((TitleActivity) getContext()));
                        }
                        if (getContext() instanceof TitleActivity) {
                            // The login flag follows a plain substring match on the URL.
                            if (url.contains("/Web/App/core/user/user_login.html")) {
                                ((TitleActivity) getContext()).setIsLoginView(true);
                            } else {
                                ((TitleActivity) getContext()).setIsLoginView(false);
                            }
                        }

                        Log.i("xlftest", "onUrlChange url:" + url);

                        // The config is parsed again from the stored string on each URL change.
                        Config config = GetConfigObject.getConfig(app.getStorage().getConfig());

                        if (config.getIntercepts() != null) {
                            if (config.getIntercepts().getRedirectViews() != null) {
                                for (int i = 0; i < config.getIntercepts().getRedirectViews().size(); i++) {
                                    Config.InterceptsBean.RedirectViewsBean redirectViewsBean = config.getIntercepts().getRedirectViews().get(i);
                                    String sourceUrl = redirectViewsBean.getSourceUrl();
                                    String destinationView = redirectViewsBean.getDestinationView();

                                    Log.i("jerryTest", "onPageStarted: 当前" + url);
                                    Log.i("jerryTest", "onPageStarted: " + sourceUrl + "\n" + destinationView);

                                    // Case-insensitive substring match: a sourceUrl of "/Offline"
                                    // matches "…/offline/a.html". Every rule is checked, so when
                                    // several match, the last one's flip wins. Destinations other
                                    // than NoNetwork and Error change nothing, and no rule flips
                                    // back to child 0.
                                    if (url.toLowerCase().contains(sourceUrl.toLowerCase())) {
                                        //如果是无网络界面
                                        if (destinationView.equals("NoNetwork")) {
                                            pullSaasViewFlipper.setDisplayedChild(1);

                                            Log.i("jerryTest", "展示错误界面");

                                        } else if (destinationView.equals("Error")) {
                                            pullSaasViewFlipper.setDisplayedChild(2);
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            Log.i("jerryTest", "onPageStarted: 拦截器中没有当前地址");
                        }
                    }
                });
            }

            @Override
            public void onStart(WebView webView, String url, Bitmap bitmap) {
                // Cancels the previous timer and task, so at most one timeout is pending per load.
                clearTimer();
                // The task captures this local reference rather than the field, which a later
                // onStart may overwrite.
                final Timer ownTimer = new Timer();
                timer = ownTimer;
                // 超时后仍未加载完成则显示无网络界面
                tt = new TimerTask() {
                    @Override
                    public void run() {
                        Log.i("testTimeout", "timeout...........");
                        // This runs on the Timer's thread. At 100 the task does nothing and the
                        // timer stays live until clearTimer is called.
                        if (newNum < 100) {
                            Log.i("testTimeout", "timeout...........");
                            Message msg = new Message();
                            msg.what = 1;
                            // The flip is posted because view changes must run on the UI thread.
                            PullableSaasWebview.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    pullSaasViewFlipper.setDisplayedChild(1);
                                }
                            });
                            // After firing, the task ends its own timer, never a newer one that a
                            // later onStart has put in the field.
                            ownTimer.cancel();
                            ownTimer.purge();
                        }
                    }
                };
                // Fires once, after the timeout.
                ownTimer.schedule(tt, timeout);
            }

            @Override
            public void onFinish(WebView webView, String url) {
                Log.d("zptest", "加载完成" + url);
                // With oldNum reset, the next load's first progress value is compared against 0.
                isAdd = false;
                oldNum = 0;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode) {
                Log.d("view", "加载异常");
                Log.i("jerryTest", "网页错误代码: " + errorCode);

                isError = true;

                if (errorCode == 500) {
                    Log.i("jerryTest", "onReceivedError: 500错误");
                }
            }

            @Override
            public void onCancelTimer() {
                // Lets the web view drop a pending timeout, for example once loading no longer
                // needs watching.
                clearTimer();
            }

            @Override
            public void onReceiveTitle(String title) {

            }
        });
        animIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        animOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        animOut.setFillAfter(true);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pbWebviewLoading.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public PtrHandler mPtrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Both conditions must hold: the web view's own check and the flag its refresh
            // listener sets.
            return saasWebView.canDoRefresh() && canDoRefresh;
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The pull animation is ended by refreshComplete once progress reaches 99.
            saasWebView.reload();
        }
    };

    /**
     * Starts LoginActivity with the login URL as an extra, then finishes the host. The stored
     * context must be an Activity, otherwise the cast throws.
     */
    private void toLoginActivity() {
        //跳转回登陆界面
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("INTENT_KEY_URL", app.getLoginUrl());
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public SaasWebView getPullableSaaswebviewWebview() {
        return saasWebView;
    }

    public SaasFrameLayout getTitlePullLayout() {
        return saasFrameLayout;
    }

    /**
     * True shows the no-network panel. False shows the page again and reloads it.
     */
    public void changeNoNetStatus(boolean noNet) {
        Log.i("zptest", "changeNoNet");
        if (noNet) {
            pullSaasViewFlipper.setDisplayedChild(1);
        } else {
            pullSaasViewFlipper.setDisplayedChild(0);
            saasWebView.reload();
        }
    }

    public void clearTimer() {
        // Cancels the timer and its task and nulls both fields, so a second call finds nothing and
        // does nothing.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (tt != null) {
            tt.cancel();
            tt = null;
        }
    }
}
