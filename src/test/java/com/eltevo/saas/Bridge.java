package com.eltevo.saas;

import android.os.SystemClock;

import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.storage.PropertiesUtil;
import com.eltevo.saas.view.SaasWebView;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a page's bridge call on its SaasWebView, the answer it loads, and waiting for work. */
public final class Bridge {
    private Bridge() {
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
