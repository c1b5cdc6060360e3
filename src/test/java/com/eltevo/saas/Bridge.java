package com.eltevo.saas;

import android.os.SystemClock;

import com.eltevo.saas.view.SaasWebView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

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
}
