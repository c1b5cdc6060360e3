/*
 * Drives the app's start path from the launcher activity: privacy agreement, service and
 * full-config download, choosing and showing the loading picture, forced update, and on to the
 * main screen with its tiles and fingerprint lock. Tests set stored state through AppContext's
 * storage and may point the app at a local HttpServer built by serveConfigService. They start the
 * app with launch, drive dialogs with Bridge.tap and check which activity is started next. The
 * served full config answers 404 while fullConfig is null, so a test can make it fail and then
 * succeed by setting that field. After each test the server is stopped and started activities are
 * destroyed.
 */
package com.eltevo.saas;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.eltevo.saas.activity.LoadingActivity;
import com.eltevo.saas.activity.MainNewActivity;
import com.eltevo.saas.activity.OutWebActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.http.HttpUrlConnectionRequest;
import com.eltevo.saas.view.MustUpdateDialog;
import com.eltevo.saas.view.SaasWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Locale;

import static com.eltevo.saas.Bridge.findViewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path (jobs J1-J7) from the launcher, against the stand-in portal on 127.0.0.1:8101. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The folder the served config files come from. Tests read main.json from it to get a complete
     * full config.
     */
    private static final String CONFIG = "http://127.0.0.1:8101/config/";
    private final AppContext app = AppContext.getInstance();
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile. While it
     * is null, the full-config path answers 404.
     */
    private volatile String fullConfig;
    /**
     * Placed as client.android in the service document. It must be set before serveConfigService
     * runs, because the document is built once there.
     */
    private String android = "{}";

    @After
    public void stopServerAndActivities() {
        // server stays null in tests that never call serveConfigService.
        if (server != null) server.stop(0);
        Bridge.destroyStarted();
    }

    @Test
    public void j1_firstStartAgreesThenDownloadsConfigAndPicture_laterStartShowsIt() throws Exception {
        // On first start the picture is the bundled launch mipmap and the privacy dialog is up.
        // Agreeing starts the download, which is polled for up to 15000 ms until the picture file
        // exists.
        LoadingActivity loading = launch();
        ImageView picture = (ImageView) loading.findViewById(R.id.loading_iv_loadingImg);
        assertEquals(R.mipmap.launch, shadowOf(picture.getDrawable()).getCreatedFromResId());
        Bridge.tap(ShadowDialog.getLatestDialog(), "同意");
        assertTrue(Bridge.until(() -> new File(app.getFilesDir(), app.getAppName() + ".png").isFile(), 15000));
        // The time is taken as soon as the picture exists, so the wait before main starts can be
        // measured against it.
        long downloaded = System.currentTimeMillis();
        Bridge.nextStartedActivity(MainNewActivity.class);
        assertTrue(System.currentTimeMillis() - downloaded >= 500); // the config's waitSeconds is 1
        assertEquals("http://127.0.0.1:8101/app/Web/App/", app.getBaseUrl());

        // Second launch: the agreement is already stored, so no new dialog joins the first start's
        // one and the count stays 1. The picture is now the downloaded bitmap on a #E8A33C
        // background.
        picture = (ImageView) launch().findViewById(R.id.loading_iv_loadingImg);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals(Color.parseColor("#E8A33C"), ((ColorDrawable) picture.getBackground()).getColor());
        Bridge.nextStartedActivity(MainNewActivity.class);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void firstStartTakesThePictureFitForA16By10ScreenWidth_listedInAnyOrder() throws Exception {
        // The three replaces swap the 800 and 1600 widthPixel entries through a placeholder 0, so
        // the 800 px picture moves into the place where the 1600 one was listed.
        fullConfig = HttpUrlConnectionRequest.doGet(CONFIG + "main.json").replace("\"widthPixel\": 800", "\"widthPixel\": 0")
                .replace("\"widthPixel\": 1600", "\"widthPixel\": 800").replace("\"widthPixel\": 0", "\"widthPixel\": 1600");
        Bridge.setConfigAddress(serveConfigService(1));
        launch();
        Bridge.tap(ShadowDialog.getLatestDialog(), "同意");
        Bridge.nextStartedActivity(MainNewActivity.class);
        assertEquals("Fill", app.getStorage().getLoadingScaleType()); // the 800 px fit, now listed second
    }

    @Test
    public void laterStartCutsUniformToFillPictureToTheScreenShape_inAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is changed for this test only and restored in finally, so later tests
        // keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Agreement, later use, a saved config and the UniformToFill scale type are stored, so
            // launch shows the stored 400 x 500 picture without asking anything.
            app.getStorage().saveAgreePrivacy(true);
            app.getStorage().isFirstUseApk(false);
            app.getStorage().saveConfig(HttpUrlConnectionRequest.doGet(CONFIG + "main.json"));
            app.getStorage().saveLoadingScaleType("UniformToFill");
            try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), app.getAppName() + ".png"))) {
                Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageView picture = (ImageView) launch().findViewById(R.id.loading_iv_loadingImg);
            // The full 500 px height is kept, and the width becomes 500 × 320 / 470 ≈ 340.4, so
            // 340.
            Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            assertEquals(340, shown.getWidth()); // the full height, cut to the 320 x 470 screen's shape
            assertEquals(500, shown.getHeight());
            Bridge.nextStartedActivity(MainNewActivity.class);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    @Config(qualifiers = "w768dp-h1024dp")
    public void laterStartOnA4To3ScreenDownloadsThe4To3Picture() throws Exception {
        // With the agreement stored no dialog appears. On the 768 x 1024 (4:3) screen, the picture
        // chosen must leave the scale type Center.
        app.getStorage().saveAgreePrivacy(true);
        app.getStorage().isFirstUseApk(false);
        launch();
        Bridge.nextStartedActivity(MainNewActivity.class);
        assertEquals("Center", app.getStorage().getLoadingScaleType());
    }

    @Test
    public void j2_privacyLinkOpensPolicyPage() throws Exception {
        launch();
        Bridge.tap(ShadowDialog.getLatestDialog(), "《隐私政策》");
        OutWebActivity out = Bridge.start(OutWebActivity.class, Bridge.nextStartedActivity(OutWebActivity.class));
        assertEquals("隐私条款", ((TextView) out.findViewById(R.id.out_web_title)).getText().toString());
        SaasWebView page = (SaasWebView) ((LinearLayout) out.findViewById(R.id.out_web_content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8101/pages/Privacypolicy.html", Bridge.lastUrl(page));
    }

    @Test
    public void j3_noNetworkAsksToOpenWifi_confirmRetries() throws Exception {
        // The active network is saved and then removed, so the app sees none. It is put back
        // before confirming, so the retry reaches main.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        Bridge.tap(ShadowDialog.getLatestDialog(), "同意");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findViewWithText(dialog.getWindow().getDecorView(), "系统提示"));
        assertNotNull(findViewWithText(dialog.getWindow().getDecorView(), "当前无网络，是否打开wifi！"));
        shadowOf(cm).setActiveNetworkInfo(network);
        Bridge.tap(dialog, "确定");
        Bridge.nextStartedActivity(MainNewActivity.class);
    }

    @Test
    public void j4_failedFullConfigShowsErrorPage_retryFetchesItAndGoesOn() throws Exception {
        // The service reports versionInt 1, and fullConfig is still null, so the full config
        // answers 404 and the loading screen must flip to its error page (child 1).
        Bridge.setConfigAddress(serveConfigService(1));
        LoadingActivity loading = launch();
        Bridge.tap(ShadowDialog.getLatestDialog(), "同意");
        ViewFlipper flipper = (ViewFlipper) loading.findViewById(R.id.loading_viewflipper);
        assertTrue(Bridge.until(() -> flipper.getDisplayedChild() == 1, 10000));
        assertEquals("配置文件错误，请联系管理员", ((TextView) loading.findViewById(R.id.loading_error_tv)).getText().toString());

        View retry = loading.findViewById(R.id.loading_reload_button2);
        retry.performClick();
        // The first retry, still answered with 404, must toast. After fullConfig is set from
        // main.json, the second retry starts main, and the stored config must equal what was
        // served.
        assertTrue(Bridge.until(() -> "下载配置文件错误，请点击重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
        fullConfig = HttpUrlConnectionRequest.doGet(CONFIG + "main.json");
        retry.performClick();
        MainNewActivity main = Bridge.start(MainNewActivity.class, Bridge.nextStartedActivity(MainNewActivity.class));
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(fullConfig, app.getStorage().getConfig());
        // Clicking the bmzl tile on the main screen must start the web-view activity.
        main.findViewById(R.id.bmzl).performClick();
        Bridge.start(WebviewInfoActivity.class, Bridge.nextStartedActivity(WebviewInfoActivity.class));
    }

    @Test
    public void j4_failedConfigServiceShowsErrorPage_reloadGoesOn() throws Exception {
        // Here the service address itself fails, so the error page shows the reload button.
        // Pointing the address at config.json before reloading lets the start go on.
        Bridge.setConfigAddress(CONFIG + "missing.json");
        LoadingActivity loading = launch();
        Bridge.tap(ShadowDialog.getLatestDialog(), "同意");
        ViewFlipper flipper = (ViewFlipper) loading.findViewById(R.id.loading_viewflipper);
        assertTrue(Bridge.until(() -> flipper.getDisplayedChild() == 1, 10000));
        View reload = loading.findViewById(R.id.loading_reload_button);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals("配置文件下载错误，请联系管理员", ((TextView) loading.findViewById(R.id.loading_error_tv)).getText().toString());
        Bridge.setConfigAddress(CONFIG + "config.json");
        reload.performClick();
        Bridge.nextStartedActivity(MainNewActivity.class);
    }

    @Test
    public void laterStartWithNewerConfigThatFailsGoesOnWithTheLastOne() throws Exception {
        // A stored config plus a service at versionInt 2 whose full config answers 404: the start
        // must still reach main, and the base URL must stay the stored config's.
        app.getStorage().saveAgreePrivacy(true);
        app.getStorage().isFirstUseApk(false);
        app.getStorage().saveConfig(HttpUrlConnectionRequest.doGet(CONFIG + "main.json"));
        Bridge.setConfigAddress(serveConfigService(2));
        launch();
        Bridge.nextStartedActivity(MainNewActivity.class);
        assertEquals("http://127.0.0.1:8101/app/Web/App/", app.getBaseUrl());
    }

    @Test
    public void j5_forcedUpdateDownloadsTheApk() throws Exception {
        // After agreeing, the test polls for up to 10000 ms for the forced-update dialog. Its
        // update button must start an ACTION_VIEW intent of the package-archive type, the file
        // under external storage must match the served APK's length, and loading must finish.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bridge.clearFileProviderCache();
        Bridge.setConfigAddress(CONFIG + "config-update.json");
        LoadingActivity loading = launch();
        Bridge.tap(ShadowDialog.getLatestDialog(), "同意");
        assertTrue(Bridge.until(() -> ShadowDialog.getLatestDialog() instanceof MustUpdateDialog, 10000));
        assertNotNull(findViewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请升级到最新版本后继续使用"));
        Bridge.tap(ShadowDialog.getLatestDialog(), "立即更新");
        Intent open = Bridge.nextStartedActivity(null);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        String name = app.getAppName();
        File apk = new File(Environment.getExternalStorageDirectory(), name + "/" + name + "/" + name + ".apk");
        assertEquals(new File("stubs/portal/www/download/saas.apk").length(), apk.length());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void forcedUpdateComparesVersionsSegmentBySegment() throws Exception {
        android = "{\"greaterThenVersion\":\"3.1\"}"; // newer than the app's 3.0.1
        // Segment by segment, 3 equals 3 and then 1 is above 0, so 3.1 counts as newer and the
        // forced-update dialog must appear.
        Bridge.setConfigAddress(serveConfigService(1));
        launch();
        Bridge.tap(ShadowDialog.getLatestDialog(), "同意");
        assertTrue(Bridge.until(() -> ShadowDialog.getLatestDialog() instanceof MustUpdateDialog, 10000));
    }

    @Test
    public void j6_eachTileOpensItsPage() throws Exception {
        MainNewActivity main = Bridge.start(MainNewActivity.class, new Intent(app, MainNewActivity.class));
        // Pairs of view id name and page path. The loop steps by two, resolving each id by name
        // and expecting the path under the app base in the started intent's URL extra.
        String[] tiles = {"bmzl", "pages/bmfw/bmfw_list.html", "ylfw", "pages/ylfw/ylfw_list.html",
                "ljyjt", "pages/garbage/garbage_typelist.html", "iv_szqgt", "pages/bst/bst_list.html",
                "iv_dj", "pages/djdq/djdq_list.html", "iv_qtzyz", "pages/theme/theme_list.html",
                "iv_ldbwy", "pages/djdq/LiangDaiBiaoYiWeiYuan/ldbywy_activity_list.html",
                "iv_sqdb", "pages/szrj/sqwyh/sqwyh_list.html", "iv_shzz", "pages/szrj/shzzgz/shzz/shzz_org_list.html",
                "iv_zzzz", "pages/szrj/zzxm/zzxm_org_list.html", "xunjian", "pages/xjrw/xjrw_typelist.html",
                "iv_grzx", "core/user/user_center.html", "iv_oa", "pages/oa/main.html", "exposure", "pages/bgpt/bgpt_list.html"};
        for (int i = 0; i < tiles.length; i += 2) {
            main.findViewById(main.getResources().getIdentifier(tiles[i], "id", main.getPackageName())).performClick();
            assertEquals(tiles[i], "http://127.0.0.1:8101/app/Web/App/" + tiles[i + 1], Bridge.nextStartedActivity(WebviewInfoActivity.class).getStringExtra("INTENT_KEY_URL"));
        }
        // The yqfk tile opens a full address outside the app base rather than a path under it.
        main.findViewById(R.id.yqfk).performClick();
        assertEquals("http://district.example/app/pages/epidemicSituation/wechat/index.html",
                Bridge.nextStartedActivity(WebviewInfoActivity.class).getStringExtra("INTENT_KEY_URL"));
    }

    @Test
    public void j7_fingerprintHardwareWithEnrolledFingerEnablesTheLock() throws Exception {
        // A first start without fingerprint hardware leaves the lock off. After hardware with an
        // enrolled finger is added, starting main again must turn the lock on.
        Bridge.start(MainNewActivity.class, new Intent(app, MainNewActivity.class));
        assertFalse(app.getStorage().getCanUseFingerLock());
        Bridge.fingerprintHardwareWithEnrolledFinger();
        Bridge.start(MainNewActivity.class, new Intent(app, MainNewActivity.class));
        assertTrue(app.getStorage().getCanUseFingerLock());
    }

    /** Starts the manifest's launcher activity as the OS does. */
    private LoadingActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launch intent must name LoadingActivity, so this test path begins where
        // the OS would.
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        return Bridge.start(LoadingActivity.class, launcher);
    }

    /** A config service (its android client section from android) whose full config fails (404) until fullConfig is set; returns its address. */
    private String serveConfigService(int versionInt) throws Exception {
        // Port 0 takes any free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // With versionInt 1 and android "{}", the document is
        // {"versionInt":1,"configURI":"<base>/main","client":{"android":{}}}.
        String service = "{\"versionInt\":" + versionInt + ",\"configURI\":\"" + base + "/main\",\"client\":{\"android\":" + android + "}}";
        server.createContext("/", ex -> {
            // Only /service gets the service document. Every other path, /main included, gets
            // fullConfig.
            String body = ex.getRequestURI().getPath().equals("/service") ? service : fullConfig;
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            // A null body answers 404. An empty body sends length -1, which HttpServer takes as no
            // response body, since 0 would mean a chunked one.
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return base + "/service";
    }
}
