/*
 * Builds a tabbed home screen from the stored configuration, where each bar entry becomes a web
 * page in viewFlipper and a TabButton in llBottom at the same index. onCreate reads the network
 * state in init, fills the flipper and the per-tab refresh rules in setViewUrl, then builds the
 * buttons in launchTabview, which selects the first tab. That order matters, because selection
 * reads isNet, the flipper and isRefresh. selectTabButton is the one place that switches pages,
 * refreshes the title and right toolbar, and marks the buttons, while onNewIntent,
 * onActivityResult and onNetChanges route home requests, stored notification actions, page
 * callbacks and connectivity changes to the page on screen.
 */
package com.eltevo.saas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.eltevo.saas.R;
import com.eltevo.saas.http.obj.Config;
import com.eltevo.saas.serviceModelFactory.ServiceResult;
import com.eltevo.saas.serviceModelFactory.WebViewService;
import com.eltevo.saas.utiletool.AttachmentDownloadThread;
import com.eltevo.saas.utiletool.DownLoadNotification;
import com.eltevo.saas.utiletool.GetConfigObject;
import com.eltevo.saas.utiletool.NetManager;
import com.eltevo.saas.view.MustUpdateDialog;
import com.eltevo.saas.view.ShowWebView;
import com.eltevo.saas.view.TabButton;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends WebActivity {
    private static final String TYPE_LOGIN = "Login";
    LinearLayout llBottom;
    ViewFlipper viewFlipper;
    /**
     * Both lists are parallel to the flipper children: index i holds tab i's page address and its
     * refresh action, which is "no" when the config gives none.
     */
    private ArrayList<String> viewUrl, isRefresh;
    private int tabNum;
    private String monopolyUrl;
    private SharedPreferences notificationSP;
    private SharedPreferences notificationMessageStore;
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor editorMessageStore;
    private boolean isNet;
    private MustUpdateDialog dialog;

    /**
     * Holds the last download percentage shown, starting at 0, so a first report of 0 is skipped.
     */
    private int numRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("devTest","MainTab：onCreate: here");
        setContentView(R.layout.activity_main);
        llBottom = (LinearLayout) findViewById(R.id.main_ll_bottom);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
        TextView titleTextView = (TextView) findViewById(R.id.title_tv_titleText);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainTabActivity.this,FingerPrintActivity.class));
            }
        });

        // Holds a pending notification action and URL, which onNewIntent acts on and then clears.
        notificationMessageStore = getApplication().getSharedPreferences("notificationmessagestore", MODE_PRIVATE);
        editorMessageStore = notificationMessageStore.edit();

        Log.d("push_test", "over=" + (notificationSP != null && notificationSP.getBoolean("overreg", false)));

        // runOnUiThread runs its task at once when called on the UI thread, as here, so the
        // flipper and isRefresh are filled before launchTabview selects tab 0.
        init();
        setViewUrl();
        launchTabview();
        // Offers an update only when AppContext flags one, and the dialog's title and text come
        // from AppContext too.
        if (app.isRemindUpdata()) {
            showUpdateDialog(app.getRemindUpdateTitle(), app.getRemindUpdateContent());
        }
    }

    private void showUpdateDialog(String title, String msg) {
        Log.i("devTest", "showUpdateDialog: ");
        // The dialog field must be assigned before either button can be pressed, because both
        // handlers dismiss through it.
        dialog = new MustUpdateDialog.Builder(this)
                .setRightText("立即更新")
                .setLeftText("忽略")
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //不操作，直接关闭Dialog
                        dialog.dismiss();
                    }
                })
                .setTitleText(title)
                .setContentText(msg)
                .setRightOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final DownLoadNotification sNotify = new DownLoadNotification(MainTabActivity.this);

                        // Runs the download on its own thread, saving the file as the app name
                        // plus ".apk", and the listener below receives progress as a percentage.
                        new Thread(new AttachmentDownloadThread(MainTabActivity.this, app.getRemindUpdateUrl(), app.getAppName() + ".apk", new AttachmentDownloadThread.OnDownloadRateChangeListener() {
                            @Override
                            public void onCurrentRateChange(boolean b, int totalSize, int currentRate) {
                                // Dismissed on every report, so the dialog closes as soon as the
                                // first progress value arrives.
                                dialog.dismiss();
                                // Repeated percentages are dropped so the notification is redrawn
                                // only when the value changes: for example, reports 5, 5, 6 redraw
                                // it twice.
                                if (currentRate == numRate) {
                                    return;
                                }

                                numRate = currentRate;
                                int progress = currentRate;

                                // 进度变化时才更新通知栏进度条
                                sNotify.showCustomProgressNotify(progress, "正在下载", "更新版本");
                                sNotify.setNotify(progress);
                                // Reaching 100 finishes this activity, after the notification has
                                // shown that value.
                                if (progress == 100) {
                                    finish();
                                }
                            }
                        })).start();
                    }
                }).create();

        dialog.show();
    }

    private void setViewUrl() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parses the stored config again instead of sharing the result with launchTabview,
                // and both must read the same bar list so that their indices match.
                Config cfg = GetConfigObject.getConfig(app.getStorage().getConfig());
                // launchTabview reports a config that cannot be read.
                if (cfg == null) {
                    return;
                }
                isRefresh = new ArrayList<>();
                String baseUrl = cfg.getBaseURI();
                viewUrl = new ArrayList<>();
                List<Config.MainBean.BarsBean> barsBeanList = cfg.getMain().getBars();
                tabNum = barsBeanList.size();
                Log.i("devTest", "getFragmentUrl: 得到需要几个fragment的数"+tabNum);
                for (int i = 0; i < tabNum; i++) {
                    Config.MainBean.BarsBean tabBean = barsBeanList.get(i);
                    Config.MainBean.BarsBean.DefaultBean defaultBean = tabBean.getDefaultX();
                    // Every "~" in a configured address stands for the base URI: base "B/" and
                    // "~pages/a.html" give "B/pages/a.html".
                    String mUrl = defaultBean.getUrl().replace("~", baseUrl);
                    String isREFRESH = defaultBean.getAction();
                    Log.i("devTest", "是否需要刷新: "+isREFRESH);
                    // A missing action becomes "no", and selectTabButton reloads a page only when
                    // its action is "everytime-new".
                    isREFRESH=isREFRESH==null?"no":isREFRESH;
                    isRefresh.add(isREFRESH);
                    viewUrl.add(mUrl);
                }
                for (int i = 0; i < tabNum; i++) {
                    // Creates one ShowWebView per tab and inserts it at position i, so the flipper
                    // index equals the bar index. Each page receives the whole address list along
                    // with its own index.
                    ShowWebView saasWebView = new ShowWebView(MainTabActivity.this);
                    saasWebView.loadUrl(i, viewUrl);
                    viewFlipper.addView(saasWebView, i);
                }
            }
        });


    }


    private void launchTabview() {
        Log.i("devTest", "launchTabView:加载下方按钮");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Config cfg = GetConfigObject.getConfig(app.getStorage().getConfig());
                // An unreadable config shows a toast and adds no buttons, so no tab is ever
                // selected.
                if (cfg == null) {
                    Toast.makeText(app, "加载配置信息异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                String baseUrl = cfg.getBaseURI();
                List<Config.MainBean.BarsBean> barsBeanList = cfg.getMain().getBars();
                tabNum = barsBeanList.size();

                for (int i = 0; i < tabNum; i++) {
                    Config.MainBean.BarsBean tabBean = barsBeanList.get(i);
                    final TabButton tabButton = new TabButton(MainTabActivity.this);
                    Config.MainBean.BarsBean.DefaultBean defaultBean = tabBean.getDefaultX();
                    Config.MainBean.BarsBean.HoverBean hoverBean = tabBean.getHover();
                    String mUrl = defaultBean.getUrl().replace("~", baseUrl);
                    // Icon addresses use the same "~" substitution as page addresses.
                    String def_imgurl = defaultBean.getIconURI().replace("~", baseUrl);
                    String hover_imgurl = hoverBean.getIconURI().replace("~", baseUrl);

                    tabButton.setLinkUrl(mUrl);
                    tabButton.setText(defaultBean.getText());
                    tabButton.setDefaultImgUrl(def_imgurl);
                    tabButton.setSelectImgUrl(hover_imgurl);
                    tabButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectTabButton(tabButton);
                        }
                    });
                    // A width of 0 with weight 1 splits the bottom bar equally among all tabs.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    llBottom.addView(tabButton, params);
                    // Selects the first tab as soon as it is added, when only one button exists
                    // and setViewUrl has already filled the flipper.
                    if (i == 0) selectTabButton(tabButton);
                }
            }
        });

    }

    /**
     * Walks the bottom bar, where the matching button's child index is also its flipper index, so
     * llBottom must hold the tab buttons in bar order. Every other button is deselected.
     */
    private void selectTabButton(TabButton tabButton) {
        for (int i = 0; i < llBottom.getChildCount(); i++) {
            if (llBottom.getChildAt(i) instanceof TabButton) {
                final TabButton temp = (TabButton) llBottom.getChildAt(i);
                if (temp == tabButton) {
                    viewFlipper.setDisplayedChild(i);
                    Log.i("devTest", "展示view " + i);

                    // When offline, the page is already switched, but it shows the error state,
                    // the right toolbar and title are cleared, and the tapped button is left
                    // unmarked.
                    if (!isNet) {
                        showNetErrorVIew();
                        linearLayout.removeAllViews();
                        tvTitleText.setText("");
                    } else {
                        viewFlipper.setDisplayedChild(i);
                        ShowWebView saasWebView = (ShowWebView) viewFlipper.getCurrentView();
                        // When online, any earlier no-network state is cleared on the page now
                        // shown.
                        saasWebView.getPullSaasWebview().changeNoNetStatus(false);

                        // Rebuilds the right toolbar from the page's four stored values, and the
                        // first value is removed from biaoshi before setRightText is called with
                        // it.
                        if (saasWebView.getHaveRightToolBar()) {
                            ArrayList<String> RightToobarData = saasWebView.getRightToobarData();
                            linearLayout.removeAllViews();
                            biaoshi.remove(RightToobarData.get(0));
                            setRightText(RightToobarData.get(0), RightToobarData.get(1), RightToobarData.get(2), RightToobarData.get(3), this, saasWebView.getSaasWebView());
                        } else {
                            linearLayout.removeAllViews();
                        }
                        saasWebView.getSaasWebView().getCurrentTitle();
                        tvTitleText.setText(saasWebView.getSaasWebView().getCurrentTitle());
                        // Pages configured with "everytime-new" reload on every selection, the
                        // first one included.
                        if (isRefresh.get(i).equals("everytime-new")) {
                            saasWebView.getSaasWebView().reload();
                        }
                        temp.setSelect(true);
                    }
                } else {
                    temp.setSelect(false);
                }
            }
        }
    }

    private void init() {
        // A result of -1 from NetManager means no network, and any other value counts as
        // connected.
        isNet = NetManager.getNetWrokState(this) != -1;
        Log.i("exitTest", "exit:" + app.getStorage().isSuccesExit());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.i("devTest", "onNewIntent: here");
        // An intent carrying home=true returns to the first tab.
        if (getIntent().getBooleanExtra("home", false)) {
            TabButton tab = getFirstTabButton();
            selectTabButton(tab);
        }
        String action = notificationMessageStore.getString("action", "");
        String url = notificationMessageStore.getString("INTENT_KEY_URL", "");

        // A page opens only for action "openurl" with a non-empty URL, and any other action is
        // just cleared below.
        if (!TextUtils.isEmpty(action) && action.equals("openurl") && !TextUtils.isEmpty(url)) {
            Intent StartActivity = new Intent(MainTabActivity.this, WebviewInfoActivity.class);
            StartActivity.putExtra("INTENT_KEY_URL", url);
            StartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(StartActivity);
        }

        // The store is cleared whenever any action was found, so each stored notification takes
        // effect only once, and commit writes it synchronously.
        if (!TextUtils.isEmpty(action)) {
            editorMessageStore.clear();
            editorMessageStore.commit();
        }
        Log.i("actionlog", "action=: " + action);
        Log.i("actionlog", "url=: " + url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("teamTest", "回传到MainTab: " + requestCode + "][" + resultCode + "intent" + data);
        // Only request code 0 with result code 0 is routed to a page callback, and every other
        // result goes straight to the superclass.
        if (requestCode == 0 && resultCode == 0) {
            if (data == null) {
                return;
            }
            Bundle b = data.getExtras();
            String id = b.getString("callbackId");
            String callbackData = b.getString("data");
            // An empty string becomes the two-character literal "" so that the spliced result
            // still holds a value.
            callbackData = "".equals(callbackData) ? "\"\"" : callbackData;
            ServiceResult serviceResult = new ServiceResult();
            // A placeholder is serialised as a quoted string, then replaced together with its
            // quotes by the raw callbackData, so data such as {"a":1} arrives as an object, not as
            // an escaped string.
            serviceResult.setData("$$$$");
            String returnResult = serviceResult.toResult().replace("\"" + "$$$$" + "\"", callbackData);
            // The callback is delivered to whichever page is displayed at this moment.
            ShowWebView saasWebView = (ShowWebView) viewFlipper.getCurrentView();
            saasWebView.doCallBack(id, returnResult, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNetChanges(int netChanges) {
        // Both 1 and 0 mark the network as up, while only -1 marks it down and shows the error
        // state at once. Coming back online does not clear that state here, and selectTabButton
        // clears it on the next selection.
        if (netChanges == 1) {
            isNet = true;
        } else if (netChanges == 0) {
            isNet = true;
        } else if (netChanges == -1) {
            isNet = false;
            showNetErrorVIew();
        }

    }

    private void showNetErrorVIew() {
        // Acts only on the displayed page, and other tabs get the no-network state when they are
        // selected while offline.
        ShowWebView saasWebView = (ShowWebView) viewFlipper.getCurrentView();
        saasWebView.getPullSaasWebview().changeNoNetStatus(true);
    }

    /**
     * Returns null when the bottom bar holds no tab buttons.
     */
    private TabButton getFirstTabButton() {
        for (int i = 0; i < llBottom.getChildCount(); i++) {
            if (llBottom.getChildAt(i) instanceof TabButton) {
                return (TabButton) llBottom.getChildAt(i);
            }
        }
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // If native back handling is not intercepted, back sends the task to the background
        // instead of finishing, and does nothing when backCode is NONECODE. Otherwise the press is
        // passed to the registered back listener.
        if (!isInterceptNative) {
            //禁止退出app替换为切至后台
            if (backCode != WebViewService.NONECODE) {
                moveTaskToBack(false);
            }
        } else {
            if (getTouchBackListener != null) {
                getTouchBackListener.touchBack(true);
            }
        }
    }
}
