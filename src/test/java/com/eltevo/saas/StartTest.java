package com.eltevo.saas;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.eltevo.saas.activity.BaseActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path (jobs J1-J7) from the launcher, against the stand-in portal on 127.0.0.1:8101. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String CONFIG = "http://127.0.0.1:8101/config/";
    private final AppContext app = AppContext.getInstance();
    private HttpServer server;
    private volatile String fullConfig;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void j1_firstStartAgreesThenDownloadsConfigAndPicture_laterStartShowsIt() throws Exception {
        LoadingActivity loading = launch();
        ImageView picture = (ImageView) loading.findViewById(R.id.loading_iv_loadingImg);
        assertEquals(R.mipmap.launch, shadowOf(picture.getDrawable()).getCreatedFromResId());
        tap(ShadowDialog.getLatestDialog(), "同意");
        started(MainNewActivity.class);
        assertTrue(new File(app.getFilesDir(), app.getAppName() + ".png").isFile());
        assertEquals("http://127.0.0.1:8101/app/Web/App/", app.getBaseUrl());

        picture = (ImageView) launch().findViewById(R.id.loading_iv_loadingImg);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals(Color.parseColor("#E8A33C"), ((ColorDrawable) picture.getBackground()).getColor());
        started(MainNewActivity.class);
    }

    @Test
    public void j2_privacyLinkOpensPolicyPage() throws Exception {
        launch();
        tap(ShadowDialog.getLatestDialog(), "《隐私政策》");
        OutWebActivity out = Robolectric.buildActivity(OutWebActivity.class, started(OutWebActivity.class)).setup().get();
        assertEquals("隐私条款", ((TextView) out.findViewById(R.id.out_web_title)).getText().toString());
        SaasWebView page = (SaasWebView) ((LinearLayout) out.findViewById(R.id.out_web_content)).getChildAt(0);
        assertEquals("http://portal.example:8101/pages/Privacypolicy.html", Bridge.lastUrl(page));
    }

    @Test
    public void j3_noNetworkAsksToOpenWifi_confirmRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        tap(ShadowDialog.getLatestDialog(), "同意");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "系统提示"));
        assertNotNull(find(dialog.getWindow().getDecorView(), "当前无网络，是否打开wifi！"));
        shadowOf(cm).setActiveNetworkInfo(network);
        tap(dialog, "确定");
        started(MainNewActivity.class);
    }

    @Test
    public void j4_failedFullConfigShowsErrorPage_retryFetchesItAndGoesOn() throws Exception {
        Bridge.setConfigAddress(serveConfigService(1));
        LoadingActivity loading = launch();
        tap(ShadowDialog.getLatestDialog(), "同意");
        ViewFlipper flipper = (ViewFlipper) loading.findViewById(R.id.loading_viewflipper);
        assertTrue(Bridge.until(() -> flipper.getDisplayedChild() == 1, 10000));
        assertEquals("配置文件错误，请联系管理员", ((TextView) loading.findViewById(R.id.loading_error_tv)).getText().toString());

        View retry = loading.findViewById(R.id.loading_reload_button2);
        retry.performClick();
        assertTrue(Bridge.until(() -> "下载配置文件错误，请点击重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
        fullConfig = HttpUrlConnectionRequest.doGet(CONFIG + "main.json");
        retry.performClick();
        started(MainNewActivity.class);
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void j4_failedConfigServiceShowsErrorPage_reloadGoesOn() throws Exception {
        Bridge.setConfigAddress(CONFIG + "missing.json");
        LoadingActivity loading = launch();
        tap(ShadowDialog.getLatestDialog(), "同意");
        ViewFlipper flipper = (ViewFlipper) loading.findViewById(R.id.loading_viewflipper);
        assertTrue(Bridge.until(() -> flipper.getDisplayedChild() == 1, 10000));
        View reload = loading.findViewById(R.id.loading_reload_button);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals("配置文件下载错误，请联系管理员", ((TextView) loading.findViewById(R.id.loading_error_tv)).getText().toString());
        Bridge.setConfigAddress(CONFIG + "config.json");
        reload.performClick();
        started(MainNewActivity.class);
    }

    @Test
    public void laterStartWithNewerConfigThatFailsGoesOnWithTheLastOne() throws Exception {
        app.getStorage().saveAgreePrivacy(true);
        app.getStorage().isFirstUseApk(false);
        app.getStorage().saveConfig(HttpUrlConnectionRequest.doGet(CONFIG + "main.json"));
        Bridge.setConfigAddress(serveConfigService(2));
        launch();
        started(MainNewActivity.class);
    }

    @Test
    public void j5_forcedUpdateDownloadsTheApk() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bridge.setConfigAddress(CONFIG + "config-update.json");
        LoadingActivity loading = launch();
        tap(ShadowDialog.getLatestDialog(), "同意");
        assertTrue(Bridge.until(() -> ShadowDialog.getLatestDialog() instanceof MustUpdateDialog, 10000));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请升级到最新版本后继续使用"));
        tap(ShadowDialog.getLatestDialog(), "立即更新");
        Intent open = started(null);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        String name = app.getAppName();
        File apk = new File(Environment.getExternalStorageDirectory(), name + "/" + name + "/" + name + ".apk");
        assertEquals(new File("stubs/portal/www/download/saas.apk").length(), apk.length());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void j6_eachTileOpensItsPage() throws Exception {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        String[] tiles = {"bmzl", "pages/bmfw/bmfw_list.html", "ylfw", "pages/ylfw/ylfw_list.html",
                "ljyjt", "pages/garbage/garbage_typelist.html", "iv_szqgt", "pages/bst/bst_list.html",
                "iv_dj", "pages/djdq/djdq_list.html", "iv_qtzyz", "pages/theme/theme_list.html",
                "iv_ldbwy", "pages/djdq/LiangDaiBiaoYiWeiYuan/ldbywy_activity_list.html",
                "iv_sqdb", "pages/szrj/sqwyh/sqwyh_list.html", "iv_shzz", "pages/szrj/shzzgz/shzz/shzz_org_list.html",
                "iv_zzzz", "pages/szrj/zzxm/zzxm_org_list.html", "xunjian", "pages/xjrw/xjrw_typelist.html",
                "iv_grzx", "core/user/user_center.html", "iv_oa", "pages/oa/main.html", "exposure", "pages/bgpt/bgpt_list.html"};
        for (int i = 0; i < tiles.length; i += 2) {
            main.findViewById(main.getResources().getIdentifier(tiles[i], "id", main.getPackageName())).performClick();
            assertEquals(tiles[i], BaseActivity.baseUrl + tiles[i + 1], started(WebviewInfoActivity.class).getStringExtra("INTENT_KEY_URL"));
        }
        main.findViewById(R.id.yqfk).performClick();
        assertEquals("http://district.example/app/pages/epidemicSituation/wechat/index.html",
                started(WebviewInfoActivity.class).getStringExtra("INTENT_KEY_URL"));
    }

    @Test
    public void j7_fingerprintHardwareWithEnrolledFingerEnablesTheLock() throws Exception {
        Robolectric.buildActivity(MainNewActivity.class).setup();
        assertFalse(app.getStorage().getCanUseFingerLock());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Robolectric.buildActivity(MainNewActivity.class).setup();
        assertTrue(app.getStorage().getCanUseFingerLock());
    }

    /** Starts the manifest's launcher activity as the OS does. */
    private LoadingActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
    }

    /** Waits for the next started activity of the class (any, for null) while the app works. */
    private Intent started(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        assertTrue("no start of " + cls, Bridge.until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (cls == null || i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }, 15000));
        return found[0];
    }

    private static void tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A config service whose full config fails (404) until fullConfig is set; returns its address. */
    private String serveConfigService(int versionInt) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String service = "{\"versionInt\":" + versionInt + ",\"configURI\":\"" + base + "/main\",\"client\":{\"android\":{}}}";
        server.createContext("/", ex -> {
            String body = ex.getRequestURI().getPath().equals("/service") ? service : fullConfig;
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return base + "/service";
    }
}
