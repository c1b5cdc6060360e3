/*
 * Robolectric tests that drive the app's account and shell features through the page bridge. Most
 * tests open a page activity and call Bridge.call with a service, action, callback id and JSON
 * arguments, then check stored user data, cookies, toasts, started activities or dialogs. Before
 * each test, the config is fetched from a local server, saved and applied to the app's URLs. After
 * each test, every activity started through Bridge is destroyed. The tests share the AppContext
 * singleton, so stored state carries over between tests unless a test sets it.
 */
package com.eltevo.saas;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.eltevo.saas.activity.LoginActivity;
import com.eltevo.saas.activity.MainNewActivity;
import com.eltevo.saas.activity.MainTabActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.component.LoadingDownloadConfig;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.http.HttpUrlConnectionRequest;
import com.eltevo.saas.utiletool.GetConfigObject;
import com.eltevo.saas.view.MustUpdateDialog;
import com.eltevo.saas.view.SaasWebView;
import com.eltevo.saas.view.ShowWebView;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.CookieHandler;
import java.net.URI;
import java.util.HashMap;

import static com.eltevo.saas.Bridge.PAGE;
import static com.eltevo.saas.Bridge.answer;
import static com.eltevo.saas.Bridge.findViewWithText;
import static com.eltevo.saas.Bridge.openPage;
import static com.eltevo.saas.Bridge.saasWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J20–J24: sign-on and out, the user, toast/openUrl/quit, the tab screen and connectivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Root of the portal pages on the local server; paths such as core/user/user_login.html are
     * appended to it.
     */
    private static final String BASE = "http://127.0.0.1:8101/app/Web/App/";
    private final AppContext app = AppContext.getInstance();

    /** The full config from the stand-in portal, kept and applied as the app's start does. */
    @Before
    public void config() {
        // Pages need a saved config to start, and initUrls sets the URLs that the pages and the
        // tab screen read.
        String config = HttpUrlConnectionRequest.doGet("http://127.0.0.1:8101/config/main.json");
        app.getStorage().saveConfig(config);
        app.initUrls(GetConfigObject.getConfig(config));
    }

    @After
    public void destroy() {
        // Otherwise activities from one test stay alive and their listeners react to the next
        // test's broadcasts.
        Bridge.destroyStarted();
    }

    @Test
    public void j20_signOnStoresUserAndOpensMainScreen() throws Exception {
        // Sign-on is called from the login page's own web view. The session cookie set next is
        // what the app must then carry in its own HTTP requests.
        LoginActivity login = openPage(LoginActivity.class, BASE + "core/user/user_login.html");
        CookieManager.getInstance().setCookie(BASE + "core/user/user_login.html", "ASP.NET_SessionId=s1");
        // The data field is a JSON string inside the arguments, so it is escaped twice here and
        // stored unescaped as {"dept":"oa"}.
        Bridge.call(saasWebView(login), "system", "signOn", "1", "{\"account\":\"alice\",\"data\":\"{\\\"dept\\\":\\\"oa\\\"}\"}");
        assertEquals("alice", app.getStorage().getUsername());
        assertEquals("{\"dept\":\"oa\"}", app.getStorage().getUserData());
        assertTrue(app.isLogin());
        assertEquals("[ASP.NET_SessionId=s1]", // the app's own requests carry the login
                CookieHandler.getDefault().get(URI.create(BASE + "data"), new HashMap<>()).get("Cookie").toString());
        assertEquals(MainNewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void j21_getUserToastOpenUrlQuit() throws Exception {
        app.getStorage().saveUserName("alice");
        app.getStorage().saveUserData("d1");
        WebviewInfoActivity a = openPage(PAGE);
        // getUser answers through the page's callback URL with flag 1, the stored account and
        // data, and the keep flag true.
        assertEquals(answer("2", "{\"flag\":1,\"data\":{\"account\":\"alice\",\"data\":\"d1\"}}", true),
                Bridge.call(saasWebView(a), "system", "getUser", "2", "{}"));

        Bridge.call(saasWebView(a), "system", "toast", "3", "{\"text\":\"已保存\",\"displayTime\":5000}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // With displayTime 5000 ms, the toast is still up after 4000 ms of main-looper time and
        // has been cancelled by 5000 ms.
        ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

        // openUrl does not load the URL in the page; it hands it to the system as an ACTION_VIEW
        // intent.
        Bridge.call(saasWebView(a), "system", "openUrl", "4", "{\"url\":\"http://127.0.0.1:8101/x.pdf\"}");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8101/x.pdf", view.getDataString());

        Bridge.call(saasWebView(a), "system", "quit", "5", "{}");
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    @Test
    public void j22_signOutClearsUserCookiesDownloadsAndOpensLoginPage() throws Exception {
        // External storage must be mounted so the download folder under the app name and user can
        // be created and later removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.getStorage().saveUserName("alice");
        File download = new File(Environment.getExternalStorageDirectory(), app.getAppName() + "/alice/report.txt");
        download.getParentFile().mkdirs();
        assertTrue(download.createNewFile());
        CookieManager.getInstance().setCookie(BASE, "ASP.NET_SessionId=abc");
        assertNotNull(CookieManager.getInstance().getCookie(BASE));
        WebviewInfoActivity a = openPage(PAGE);

        // isClearData true also removes the user's downloaded files and the web cookies, and the
        // stored username is emptied.
        Bridge.call(saasWebView(a), "system", "signOut", "6", "{\"isClearData\":true}");
        assertEquals("", app.getStorage().getUsername());
        assertFalse(download.exists());
        assertNull(CookieManager.getInstance().getCookie(BASE));
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The intent the page started is run to see where the login page goes: it loads the portal
        // root, which serves the home page.
        LoginActivity login = Bridge.start(LoginActivity.class, next);
        assertEquals(BASE, Bridge.lastUrl(saasWebView(login)));
        assertTrue(String.valueOf(HttpUrlConnectionRequest.doGet(BASE)).contains("<title>首页</title>"));
    }

    @Test
    public void j23_homeButtonOpensTabsFromConfig_tabTapSwitchesPage_updateReminder() throws Exception {
        // This config asks for an update reminder. The config address is changed by reflection
        // before the download starts.
        Bridge.setConfigAddress("http://127.0.0.1:8101/config/config-remind.json");
        WebviewInfoActivity a = openPage(PAGE);
        new LoadingDownloadConfig(app, a, false).reqConfig();
        // The config request runs off the main thread, so until() idles the looper for up to 10 s
        // while waiting for the reminder flag.
        assertTrue(Bridge.until(app::isRemindUpdata, 10000));

        // buttonCode home makes the title bar's back button open the tab screen.
        Bridge.call(saasWebView(a), "webview", "setViewButton", "7", "{\"buttonCode\":\"home\"}");
        a.findViewById(R.id.title_tv_backButton).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
        MainTabActivity tabs = Bridge.start(MainTabActivity.class, home);

        LinearLayout bottom = tabs.findViewById(R.id.main_ll_bottom);
        ViewFlipper flipper = tabs.findViewById(R.id.viewflipper);
        // The config defines three tabs, so there are three bottom buttons and three flipper
        // pages.
        assertEquals(3, bottom.getChildCount());
        assertEquals(3, flipper.getChildCount());
        ImageView icon = bottom.getChildAt(2).findViewById(R.id.tab_button_iv_ico);
        // Tab icons load in the background, so the third tab's icon is awaited before the pages
        // are checked.
        assertTrue(Bridge.until(() -> icon.getDrawable() != null, 10000));
        assertEquals(BASE + "pages/oa/main.html", Bridge.lastUrl(((ShowWebView) flipper.getChildAt(1)).getSaasWebView()));
        ShowWebView office = (ShowWebView) flipper.getChildAt(1);
        // A title reported by the second tab's web view appears in the title bar once that tab is
        // selected.
        shadowOf((android.webkit.WebView) office.getSaasWebView().getView()).getWebChromeClient()
                .onReceivedTitle((android.webkit.WebView) office.getSaasWebView().getView(), "办公");
        ShadowLooper.idleMainLooper();
        bottom.getChildAt(1).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("办公", ((TextView) tabs.findViewById(R.id.title_tv_titleText)).getText().toString());

        // The update reminder this config requests is a MustUpdateDialog that is still showing at
        // the end.
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof MustUpdateDialog && reminder.isShowing());
        assertNotNull(findViewWithText(reminder.getWindow().getDecorView(), "发现新版本"));
    }

    @Test
    public void unreadableConfigOnTabScreenShowsToast() throws Exception {
        // A config that is not valid JSON reaches the tab screen's parser and ends in the error
        // toast.
        app.getStorage().saveConfig("{");
        Bridge.start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        assertEquals("加载配置信息异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j24_noNetworkBroadcastShowsNoNetworkViewOnTabPage() throws Exception {
        MainTabActivity tabs = Bridge.start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        // Child 0 of pull_saas_vf is the page content and child 1 is the no-network view.
        ViewFlipper noNet = ((ShowWebView) ((ViewFlipper) tabs.findViewById(R.id.viewflipper)).getCurrentView())
                .getPullSaasWebview().findViewById(R.id.pull_saas_vf);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first broadcast arrives while the default network is still active, so the page stays
        // on its content.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(0, noNet.getDisplayedChild());
        // Removing the active network makes the next connectivity broadcast switch to the
        // no-network view.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, noNet.getDisplayedChild());
    }

    @Test
    public void backCodeNoneDisablesBackOnTabScreen() throws Exception {
        MainTabActivity tabs = Bridge.start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        SaasWebView first = ((ShowWebView) ((ViewFlipper) tabs.findViewById(R.id.viewflipper)).getCurrentView()).getSaasWebView();
        // With buttonCode none, the back key no longer moves the tab screen's task to the back.
        Bridge.call(first, "webview", "setViewButton", "8", "{\"buttonCode\":\"none\"}");
        tabs.onBackPressed();
        assertFalse(shadowOf(tabs).isTaskMovedToBack());
    }
}
