/*
 * Opens bridge pages in WebviewInfoActivity, plus one in OutWebActivity, and drives them through
 * Bridge.call and the Robolectric web view shadow, checking the native side: title bar, back
 * handling, pull-to-refresh, no-network view, dialogs and file chooser, downloads, popups,
 * toolbars, events, stored data, service errors and sharing. Before each test an empty config is
 * saved and the file provider cache is cleared, and after each one the started activities are
 * destroyed. The helpers reach the pull layout, the inner system WebView and its shadow. A test
 * can then act as the engine by calling the registered web view and chrome clients directly, then
 * idling the main looper so posted UI work runs.
 */
package com.eltevo.saas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.eltevo.saas.activity.MainNewActivity;
import com.eltevo.saas.activity.OutWebActivity;
import com.eltevo.saas.activity.ShowTitleTextActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.view.PullableSaasWebview;
import com.eltevo.saas.view.SaasWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static com.eltevo.saas.Bridge.PAGE;
import static com.eltevo.saas.Bridge.answer;
import static com.eltevo.saas.Bridge.openPage;
import static com.eltevo.saas.Bridge.saasWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J8–J19: a WebviewInfoActivity page calling the bridge, and what the page gets back. */
@RunWith(RobolectricTestRunner.class)
public class PageHostTest {

    @Before
    public void config() {
        Bridge.saveEmptyConfig();
        Bridge.clearFileProviderCache();
    }

    @After
    public void destroy() {
        Bridge.destroyStarted();
    }

    private static PullableSaasWebview pull(Activity a) {
        return a.findViewById(R.id.webview_info_wv);
    }

    /**
     * getView of the SaasWebView yields the system WebView; engine() shadows it so tests read
     * reload and goBack counts and the clients the page registered.
     */
    private static android.webkit.WebView inner(Activity a) {
        return (android.webkit.WebView) saasWebView(a).getView();
    }

    private static ShadowWebView engine(Activity a) {
        return shadowOf(inner(a));
    }

    /**
     * Runs work posted to the main looper; callbacks such as onReceivedTitle and onProgressChanged
     * show their effect only after this.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** A downward drag on the pull layout; the engine reports the page pulled past its top as the system web view does. */
    private static boolean drag(Activity a, float dy) {
        View frame = a.findViewById(R.id.pullable_saaswebview_pullLayout);
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Two overscroll reports of -30 each, with the touch flag true, tell the pull layout the
        // page is at its top before the finger moves.
        for (int i = 0; i < 2; i++) {
            saasWebView(a).mWebViewCallbackClient.overScrollBy(0, -30, 0, 0, 0, 0, 0, 0, true, inner(a));
        }
        // Move and up share y = 10 + dy, so dy is the pull distance; 200 refreshes in these tests
        // and 40 does not.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 10 + dy, 0));
        return frame.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
    }

    @Test
    public void j8_pageLoadsWithTitleAndBackGoesThroughHistory() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        assertEquals(PAGE, Bridge.lastUrl(saasWebView(a)));
        // The title appears in the title bar only after idle(), so the client posts it rather than
        // setting it at once.
        engine(a).getWebChromeClient().onReceivedTitle(inner(a), "通知公告");
        idle();
        assertEquals("通知公告", ((TextView) a.findViewById(R.id.title_tv_titleText)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_tv_backButton).getVisibility());
        // With history, back calls goBack once and keeps the activity; without history the title
        // bar's back button finishes it.
        engine(a).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, engine(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        engine(a).setCanGoBack(false);
        a.findViewById(R.id.title_tv_backButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void j8_pullToRefreshReloadsAndProgressShows() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        // Progress 40 shows the bar at 40; a long drag then reloads once and the layout stays
        // refreshing until progress reaches 100.
        engine(a).getWebChromeClient().onProgressChanged(inner(a), 40);
        idle();
        ProgressBar bar = a.findViewById(R.id.pullable_saaswebview_progressbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        assertTrue(drag(a, 200));
        assertEquals(1, engine(a).getReloadInvocations());
        assertTrue(pull(a).getTitlePullLayout().isRefreshing());
        engine(a).getWebChromeClient().onProgressChanged(inner(a), 100);
        idle();
        assertFalse(pull(a).getTitlePullLayout().isRefreshing());
        drag(a, 40); // too short to refresh
        assertEquals(1, engine(a).getReloadInvocations());
    }

    @Test
    public void j8_noNetworkViewOnConnectivityChangeAndReloadWhenBack() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the connectivity broadcast flips to child 1, the no-network
        // view; a connected Wi-Fi network flips back to child 0 and reloads exactly once.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        ViewFlipper flipper = a.findViewById(R.id.pull_saas_vf);
        assertEquals(1, flipper.getDisplayedChild());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(1, engine(a).getReloadInvocations());
    }

    @Test
    public void j8_tapOnNoNetworkViewShowsThePageAgain_emptyRedirectListLetsPagesStart() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        SaasWebView.app.getStorage().saveConfig("{\"intercepts\":{\"redirects\":[]}}"); // the config the page host reads
        // onPageStarted must return normally against the empty redirect list before the no-network
        // view is shown and tapped.
        engine(a).getWebViewClient().onPageStarted(inner(a), PAGE, null);
        pull(a).changeNoNetStatus(true);
        ViewFlipper flipper = a.findViewById(R.id.pull_saas_vf);
        // The count is taken first because loading may already have reloaded; the tap must add
        // exactly one reload and show child 0 again.
        int reloads = engine(a).getReloadInvocations();
        flipper.getChildAt(1).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(reloads + 1, engine(a).getReloadInvocations());
    }

    @Test
    public void j8_httpsLinkLoadsInThePage() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        // Returning false leaves the https URL to the web view itself, and no activity is started
        // for it.
        assertFalse(engine(a).getWebViewClient().shouldOverrideUrlLoading(inner(a), "https://127.0.0.1:8101/app/Web/App/index.html"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void j8_alertIsNativeDialogAndFileChooserAnswersPage() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        // One-element arrays let the lambdas record the confirm and the chosen URIs.
        boolean[] confirmed = {false};
        engine(a).getWebChromeClient().onJsAlert(inner(a), PAGE, "保存成功", new JsResult(r -> confirmed[0] = true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("保存成功", shadowOf(dialog).getMessage().toString());
        // The result is confirmed by the time the call returns, with no tap on the dialog.
        assertTrue(confirmed[0]);
        Uri[][] chosen = {null};
        engine(a).getWebChromeClient().onShowFileChooser(inner(a), uris -> chosen[0] = uris, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://com.eltevo.saas.fileprovider/a.pdf");
        // The chooser result's data URI reaches the page's callback as the single element of the
        // array.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);
    }

    @Test
    public void j9_pageDownloadSavesFileUnderUserWithProgressNotification() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.getInstance().getStorage().saveUserName("zhangsan");
        CountDownLatch rest = new CountDownLatch(1);
        // The server gets the latch; releasing it after 50% is seen lets the rest of the file be
        // sent.
        HttpServer server = Bridge.halfServer(rest);
        try {
            WebviewInfoActivity a = openPage(PAGE);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report.txt";
            // 2048 is the content length the progress is measured against, so 1024 bytes sent
            // while the server waits gives 50; the name comes from the Content-Disposition
            // filename.
            engine(a).getDownloadListener().onDownloadStart(url, "", "attachment; filename=\"report.txt\"", "text/plain", 2048);
            // half of the file is sent, then the server waits: the notification shows 50%
            assertTrue(Bridge.until(() -> Bridge.downloadNotificationProgress() == 50, 10000));
            rest.countDown();
            // Saved under external storage, then the app name, then the stored user name, so here
            // the path ends in zhangsan/report.txt.
            File saved = new File(Environment.getExternalStorageDirectory(),
                    AppContext.getInstance().getAppName() + "/zhangsan/report.txt");
            assertTrue(Bridge.until(() -> saved.length() == 2048 && Bridge.downloadNotificationProgress() == -1, 10000));
            // Once the file is whole at 2048 bytes, a VIEW intent is started to open it.
            assertTrue(Bridge.until(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
            assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        } finally {
            // An extra countDown on a latch already at zero does nothing; if an assertion failed
            // earlier it frees the waiting server handler before the server stops.
            rest.countDown();
            server.stop(0);
        }
    }

    @Test
    public void j10_longTitleTapShowsWholeTitleAndShortOneDoesNot() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        Bridge.call(saasWebView(a), "webview", "setTitle", "t", "{\"title\":\"短标题\"}");
        // A tap on the short title starts nothing; after the long title is set, the tap opens
        // ShowTitleTextActivity holding the whole title.
        a.findViewById(R.id.title_tv_titleText).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        String title = "街道社区网格化管理工作通知公告";
        Bridge.call(saasWebView(a), "webview", "setTitle", "t", "{\"title\":\"" + title + "\"}");
        a.findViewById(R.id.title_tv_titleText).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        Activity shown = Bridge.start(ShowTitleTextActivity.class, next);
        assertEquals(title, ((TextView) shown.findViewById(R.id.show_title_text_tv)).getText().toString());
    }

    @Test
    public void j11_openAndPopupHandTheOpenerThePopupsData() throws Exception {
        WebviewInfoActivity opener = openPage(PAGE);
        // open starts a plain page on the URL; popup starts one for a result in popup mode.
        Bridge.call(saasWebView(opener), "webview", "open", "o1", "{\"url\":\"" + PAGE + "?p=2\"}");
        Intent second = shadowOf(opener).getNextStartedActivity();
        assertEquals(PAGE + "?p=2", Bridge.lastUrl(saasWebView(Bridge.start(WebviewInfoActivity.class, second))));
        Bridge.call(saasWebView(opener), "webview", "popup", "p1", "{\"url\":\"" + PAGE + "?popup=1\",\"data\":\"abc\"}");
        Intent popupIntent = shadowOf(opener).getNextStartedActivityForResult().intent;
        assertEquals("popup", popupIntent.getStringExtra("mode"));
        WebviewInfoActivity popup = Bridge.start(WebviewInfoActivity.class, popupIntent);
        // getRequestData in the popup answers the data passed to popup, wrapped as an object with
        // key data.
        assertEquals(answer("g1", "{\"flag\":1,\"data\":{\"data\":\"abc\"}}", true),
                Bridge.call(saasWebView(popup), "webview", "getRequestData", "g1", "{}"));
        Bridge.call(saasWebView(popup), "webview", "closePopup", "c1", "{\"data\":{\"ok\":true}}");
        assertTrue(popup.isFinishing());
        // Returning the popup's result to the opener makes its last URL the answer to p1 carrying
        // closePopup's data.
        Bridge.returnResult(opener, popupIntent, popup);
        assertEquals(answer("p1", "{\"flag\":1,\"data\":{\"ok\":true}}", true), Bridge.lastUrl(saasWebView(opener)));
    }

    @Test
    public void j12_backCloseGoHomeAndCloseWithNoPageStacked() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        // back and close each finish the page they run on.
        Bridge.call(saasWebView(a), "webview", "back", "b", "{}");
        assertTrue(a.isFinishing());
        WebviewInfoActivity b = openPage(PAGE);
        Bridge.call(saasWebView(b), "webview", "close", "c", "{}");
        assertTrue(b.isFinishing());
        // no page stacked any more: close does nothing and the page gets no error
        assertEquals(PAGE, Bridge.call(saasWebView(b), "webview", "close", "c2", "{}"));
        WebviewInfoActivity c = openPage(PAGE);
        // goHome starts MainNewActivity and finishes the page it runs on.
        Bridge.call(saasWebView(c), "webview", "goHome", "h", "{}");
        assertEquals(MainNewActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void j13_viewButtonAndRefreshSwitch() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        TextView back = a.findViewById(R.id.title_tv_backButton);
        // home and back set different glyphs on the back view; none hides it, and the back key
        // then no longer finishes the page.
        Bridge.call(saasWebView(a), "webview", "setViewButton", "v", "{\"buttonCode\":\"home\"}");
        assertEquals("\ue932", back.getText().toString());
        Bridge.call(saasWebView(a), "webview", "setViewButton", "v", "{\"buttonCode\":\"none\"}");
        assertEquals(View.GONE, back.getVisibility());
        a.onBackPressed();
        assertFalse(a.isFinishing());
        Bridge.call(saasWebView(a), "webview", "setViewButton", "v", "{\"buttonCode\":\"back\"}");
        assertEquals("\ue925", back.getText().toString());
        // With refresh disabled a 200 drag reloads nothing; enabled again, the same drag reloads
        // once.
        Bridge.call(saasWebView(a), "webview", "disabledRefresh", "r", "{\"disabled\":true}");
        drag(a, 200);
        assertEquals(0, engine(a).getReloadInvocations());
        Bridge.call(saasWebView(a), "webview", "disabledRefresh", "r", "{\"disabled\":false}");
        drag(a, 200);
        assertEquals(1, engine(a).getReloadInvocations());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j14_fontAndTextToolbarsAnswerTapsWithoutKeepingCallback() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        LinearLayout bar = a.findViewById(R.id.title_ll_rightButton);
        Bridge.call(saasWebView(a), "webview", "addFontToolbar", "f1", "{\"id\":\"f\",\"fontFamily\":\"font-cop\",\"fontName\":\"close\"}");
        Bridge.call(saasWebView(a), "webview", "addTextToolbar", "t1", "{\"id\":\"t\",\"text\":\"保存\"}");
        // Buttons go into title_ll_rightButton in call order: f at 0, t at 1, then a at 2.
        assertEquals(2, bar.getChildCount());
        assertEquals("\ue919", ((TextView) bar.getChildAt(0)).getText().toString());
        Bridge.call(saasWebView(a), "webview", "addFontToolbar", "f2", "{\"id\":\"a\",\"fontFamily\":\"fontawesome\",\"fontName\":\"fa-back\"}");
        assertTrue(((TextView) bar.getChildAt(2)).getPaint().hasGlyph("\uf060"));
        // added is the last URL after a successful add; an unchanged last URL after f3 means it
        // loaded no answer, and the count stays 3.
        String added = Bridge.lastUrl(saasWebView(a));
        // a font without an icon map adds no button
        assertEquals(added, Bridge.call(saasWebView(a), "webview", "addFontToolbar", "f3", "{\"id\":\"w\",\"fontFamily\":\"fontawesome-webfont\",\"fontName\":\"fa-back\"}"));
        assertEquals(3, bar.getChildCount());
        Bridge.call(saasWebView(a), "webview", "changeTextToolbar", "t2", "{\"id\":\"t\",\"text\":\"提交\"}");
        assertEquals("提交", ((TextView) bar.getChildAt(1)).getText().toString());
        // Tapping t answers t1, the id of the call that added it, not t2 of the later change.
        bar.getChildAt(1).performClick();
        idle();
        assertEquals(answer("t1", "{\"flag\":1,\"data\":\"t1\"}", false), Bridge.lastUrl(saasWebView(a)));
        // disabledToolbar makes f unclickable, and deleteToolbar hides it with GONE while it stays
        // a child; only loading a new URL removes every button.
        Bridge.call(saasWebView(a), "webview", "disabledToolbar", "d", "{\"id\":\"f\",\"disabled\":true}");
        assertFalse(bar.getChildAt(0).isClickable());
        Bridge.call(saasWebView(a), "webview", "deleteToolbar", "x", "{\"id\":\"f\"}");
        assertEquals(View.GONE, bar.getChildAt(0).getVisibility());
        saasWebView(a).loadUrl(PAGE + "?next"); // a new page clears the toolbar
        idle();
        assertEquals(0, bar.getChildCount());
    }

    @Test
    public void j14_fontToolbarOnAPageWithoutTitleBarIsIgnored() throws Exception {
        String url = "http://127.0.0.1:8101/pages/Privacypolicy.html";
        OutWebActivity out = Bridge.start(OutWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), OutWebActivity.class)
                .putExtra(OutWebActivity.WEB_URL, url));
        // OutWebActivity holds its SaasWebView as the first child of out_web_content; with no
        // title bar there, the call returns the unchanged url, so nothing was answered.
        SaasWebView wv = (SaasWebView) ((LinearLayout) out.findViewById(R.id.out_web_content)).getChildAt(0);
        assertEquals(url, Bridge.call(wv, "webview", "addFontToolbar", "f", "{\"id\":\"f\",\"fontFamily\":\"font-cop\",\"fontName\":\"close\"}"));
    }

    @Test
    public void j15_backbuttonEventAnswersBackKeyUntilRemoved() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        // While backbutton is registered, back answers e1 with the event name and the page stays;
        // after remove, back finishes it.
        Bridge.call(saasWebView(a), "event", "add", "e1", "{\"eventName\":\"backbutton\"}");
        a.onBackPressed();
        idle();
        assertEquals(answer("e1", "{\"flag\":1,\"data\":{\"eventName\":\"backbutton\"}}", false), Bridge.lastUrl(saasWebView(a)));
        assertFalse(a.isFinishing());
        Bridge.call(saasWebView(a), "event", "remove", "e2", "{\"eventName\":\"backbutton\"}");
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void j16_dataSetGetContainRemoveClear() throws Exception {
        SaasWebView wv = saasWebView(openPage(PAGE));
        // name serves as the arguments for get, containKey and remove of the same domain and key.
        String name = "{\"domain\":\"form\",\"key\":\"name\"}";
        Bridge.call(wv, "data", "set", "s", "{\"domain\":\"form\",\"key\":\"name\",\"value\":\"张三\"}");
        assertEquals(answer("g", "{\"flag\":1,\"data\":\"张三\"}", true), Bridge.call(wv, "data", "get", "g", name));
        assertEquals(answer("c", "{\"flag\":1,\"data\":true}", true), Bridge.call(wv, "data", "containKey", "c", name));
        Bridge.call(wv, "data", "remove", "r", name);
        assertEquals(answer("c2", "{\"flag\":1,\"data\":false}", true), Bridge.call(wv, "data", "containKey", "c2", name));
        Bridge.call(wv, "data", "set", "s", "{\"domain\":\"form\",\"key\":\"age\",\"value\":\"30\"}");
        // clear on the form domain removes age too, so containKey on it answers false.
        Bridge.call(wv, "data", "clear", "x", "{\"domain\":\"form\"}");
        assertEquals(answer("c3", "{\"flag\":1,\"data\":false}", true),
                Bridge.call(wv, "data", "containKey", "c3", "{\"domain\":\"form\",\"key\":\"age\"}"));
    }

    @Test
    public void j17_driverGetAnswersPlatform() throws Exception {
        assertEquals(answer("d", "{\"flag\":1,\"data\":{\"platform\":\"android\"}}", true),
                Bridge.call(saasWebView(openPage(PAGE)), "driver", "get", "d", "{}"));
    }

    @Test
    public void j17_pageReachedOnAnotherHostGetsNoService() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        // Once a page starts on another host the bridge refuses service: even driver.get answers
        // flag 0 with code 9999.
        engine(a).getWebViewClient().onPageStarted(inner(a), "http://other.example/ad.html", null);
        assertEquals(answer("d", "{\"flag\":0,\"message\":\"网页无权调用原生服务\",\"code\":9999}", true),
                Bridge.call(saasWebView(a), "driver", "get", "d", "{}"));
    }

    @Test
    public void j18_unknownServiceAndActionAnswerErrors() throws Exception {
        SaasWebView wv = saasWebView(openPage(PAGE));
        // An unknown service answers code 9999, while an unknown action on a known service answers
        // code 2 with the action name in the message.
        assertEquals(answer("u", "{\"flag\":0,\"message\":\"服务不存在\",\"code\":9999}", true),
                Bridge.call(wv, "nosuch", "get", "u", "{}"));
        assertEquals(answer("a", "{\"flag\":0,\"message\":\"没有找到指定的方法: fly\",\"code\":2}", true),
                Bridge.call(wv, "driver", "fly", "a", "{}"));
    }

    @Test
    public void j19_shareOpensChooserWithTextOrPageShot() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebviewInfoActivity a = openPage(PAGE);
        String img = "http://127.0.0.1:8101/app/Web/App/images/tab.png";
        // Without a screenshot the shared text is the description, a newline and imgUrl, sent as
        // text/plain inside a chooser titled with the title.
        Bridge.call(saasWebView(a), "sns", "share", "s", "{\"title\":\"社区活动\",\"description\":\"周六上午九点\","
                + "\"imgUrl\":\"" + img + "\",\"isScreenShot\":false}");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("社区活动", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("周六上午九点\n" + img, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
        // With isScreenShot true the share is image/jpeg, and its stream is a content URI under
        // the app's FileProvider authority.
        Bridge.call(saasWebView(a), "sns", "share", "s", "{\"title\":\"社区活动\",\"isScreenShot\":true}");
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri shot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.eltevo.saas.fileprovider", shot.getAuthority());
    }
}
