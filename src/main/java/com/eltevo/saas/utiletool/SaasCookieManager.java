/*
 * Copies web cookies into the process-wide java.net CookieManager so that HttpURLConnection
 * requests carry the login, and on logout clears both that store and the web engine's cookies.
 * getStore installs the shared handler on first use.
 */
package com.eltevo.saas.utiletool;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.URI;

/**
 * 登录cookie管理：把网页内核的cookie交给应用自己的HttpURLConnection请求，退出时按内核清除
 */
public class SaasCookieManager {

    /**
     * @param cookies 网页的cookie，形如 "a=1; b=2"
     * @param isX5    是否为X5内核
     */
    public static void loadCookie(String cookies, String url, boolean isX5) {
        if (cookies == null || url == null) {
            return;
        }
        java.net.CookieManager store = getStore();
        URI uri = URI.create(url);
        // 'a=1; b=2' splits into 'a=1' and ' b=2'; each is cut at its first '=' and trimmed, so
        // values that contain '=' stay whole, and pieces with no name or no '=' are dropped.
        for (String cookie : cookies.split(";")) {
            int index = cookie.indexOf('=');
            if (index > 0) {
                HttpCookie httpCookie = new HttpCookie(cookie.substring(0, index).trim(), cookie.substring(index + 1).trim());
                // Path '/' and version 0 make each cookie apply across the whole host in plain
                // Netscape form.
                httpCookie.setPath("/");
                httpCookie.setVersion(0);
                store.getCookieStore().add(uri, httpCookie);
            }
        }
        // 持久化内核中的登录cookie
        if (isX5) {
            CookieManager.getInstance().flush();
        } else {
            android.webkit.CookieManager.getInstance().flush();
        }
    }

    public static void removeCookie(String webViewCore) {
        if ("X5".equals(webViewCore)) {
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } else {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        }
        // The java.net store is cleared whichever engine is named.
        getStore().getCookieStore().removeAll();
    }

    private static synchronized java.net.CookieManager getStore() {
        // Any other installed handler is replaced; synchronized so that concurrent first calls
        // install only one manager.
        if (!(CookieHandler.getDefault() instanceof java.net.CookieManager)) {
            CookieHandler.setDefault(new java.net.CookieManager());
        }
        return (java.net.CookieManager) CookieHandler.getDefault();
    }
}
