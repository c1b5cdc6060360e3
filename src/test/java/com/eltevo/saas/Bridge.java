package com.eltevo.saas;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.storage.PropertiesUtil;
import com.eltevo.saas.view.PullableSaasWebview;
import com.eltevo.saas.view.SaasWebView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers shared by the test classes: starting activities and pages, a page's bridge call and its answer, waiting for work. */
public final class Bridge {
    /** A page of the stand-in portal. */
    public static final String PAGE = "http://127.0.0.1:8101/app/Web/App/index.html";
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private Bridge() {
    }

    /** Starts an activity as the system does (create, start, resume); destroyStarted ends it after the test. */
    public static <T extends Activity> ActivityController<T> startController(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return startController(type, intent).get();
    }

    /** Opens url in a page activity as the app does, with the url under WebviewInfoActivity.INTENT_KEY_URL. */
    public static <T extends WebviewInfoActivity> T openPage(Class<T> type, String url) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(WebviewInfoActivity.INTENT_KEY_URL, url));
    }

    public static WebviewInfoActivity openPage(String url) {
        return openPage(WebviewInfoActivity.class, url);
    }

    /** Ends each activity started here that is not yet destroyed: pages leave AppManager's stack and the net listeners. */
    public static void destroyStarted() {
        for (ActivityController<?> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
    }

    /** The SaasWebView of a page activity (WebviewInfoActivity or a subclass). */
    public static SaasWebView saasWebView(Activity page) {
        return ((PullableSaasWebview) page.findViewById(R.id.webview_info_wv)).getPullableSaaswebviewWebview();
    }

    /** The URL of the page's answer to callbackId: javascript:BM.webBridge.callback('<id>','<json>',<keep>). */
    public static String answer(String callbackId, String json, boolean keepCallback) {
        return "javascript:BM.webBridge.callback('" + callbackId + "','" + json + "'," + keepCallback + ")";
    }

    /** The data of the page's last answer, which is a success. */
    public static String answerData(SaasWebView page) throws Exception {
        String url = lastUrl(page);
        // the page's answer is a JavaScript string: its backslashes and quotes are escaped
        String json = url.substring(url.indexOf("','") + 3, url.lastIndexOf("',")).replace("\\'", "'").replace("\\\\", "\\");
        JSONObject reply = new JSONObject(json);
        assertEquals(reply.toString(), 1, reply.getInt("flag"));
        return reply.get("data").toString();
    }

    /** Hands the done activity's result back to the opener that started it for request, as the system does. */
    public static void returnResult(Activity opener, Intent request, Activity done) {
        shadowOf(opener).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The progress of the download notification (id 100) shown now, or -1 when none is shown. */
    public static int downloadNotificationProgress() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(100);
        return notification == null ? -1 : notification.extras.getInt(Notification.EXTRA_PROGRESS);
    }

    /** The device's location provider reports a fix now; returns it. */
    public static Location deviceAt(String provider, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        return fix;
    }

    /** Waits while the app works for the next activity it starts, which is of the class (any, for null). */
    public static Intent nextStartedActivity(Class<?> type) throws Exception {
        Intent[] next = {null};
        assertTrue("no start of " + type, until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 15000));
        if (type != null) {
            assertEquals(type.getName(), next[0].getComponent().getClassName());
        }
        return next[0];
    }

    /** The shown TextView under root whose trimmed text is text, or null. */
    public static View findViewWithText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().trim().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findViewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view of the dialog that shows text. */
    public static void tap(Dialog dialog, String text) {
        View view = findViewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    /** Saves an empty config, as the pages need a config to start. */
    public static void saveEmptyConfig() {
        AppContext.getInstance().getStorage().saveConfig("{}");
    }

    /** Empties FileProvider's static cache of roots: it keeps the first external storage folder it saw, and each test has its own. */
    public static void clearFileProviderCache() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Fingerprint hardware with one enrolled finger; returns the manager's shadow, which authenticates. */
    public static ShadowFingerprintManager fingerprintHardwareWithEnrolledFinger() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        return fingerprints;
    }

    /** Calls _belvolyNative.exec as the page does and returns the last URL the page then loaded. */
    public static String call(SaasWebView page, String service, String action, String callbackId, String args) {
        page.new JavaScriptListener().exec(service, action, callbackId, args);
        ShadowLooper.idleMainLooper();
        return lastUrl(page);
    }

    /** The last URL the page's web view loaded: a page or a javascript:BM.webBridge.callback(...) answer. */
    public static String lastUrl(SaasWebView page) {
        return shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl();
    }

    /** Idles the main looper while background threads work, until the condition holds or the time runs out. */
    public static boolean until(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
            SystemClock.sleep(0);
        }
        ShadowLooper.idleMainLooper();
        return condition.call();
    }

    /** Points the app's config.address setting at url, as setting.properties would. */
    public static void setConfigAddress(String url) throws Exception {
        Field util = AppContext.class.getDeclaredField("propertiesUtil");
        Field properties = PropertiesUtil.class.getDeclaredField("properties");
        util.setAccessible(true);
        properties.setAccessible(true);
        ((Properties) properties.get(util.get(AppContext.getInstance()))).setProperty("config.address", url);
    }

    /** A started local server, on a free port, whose files send 1024 of their 2048 bytes, the rest once rest counts down. */
    public static HttpServer halfServer(CountDownLatch rest) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2048);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[1024]);
                out.flush();
                rest.await();
                out.write(new byte[1024]);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        return server;
    }
}
