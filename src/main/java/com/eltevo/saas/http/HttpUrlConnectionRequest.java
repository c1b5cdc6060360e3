/*
 * Performs a plain HTTP GET and returns the body as a UTF-8 string, either blocking or on a new
 * thread with a callback. Both paths go through doGet, so the null-on-failure rule holds for each
 * of them.
 */
package com.eltevo.saas.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的GET请求：doGet在当前线程返回响应体，任何失败（地址错误、无网络、非200）都返回null；
 * doGetAsyn在新线程中请求，把同样的结果交给回调。
 */
public class HttpUrlConnectionRequest {
    /**
     * Used for both connecting and reading, in milliseconds, so a stalled server makes doGet
     * return null after at most about 15 s in each phase.
     */
    private static final int TIMEOUT = 15000;

    public static String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            // Any code other than exactly 200 yields null, including other 2xx codes such as 204.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads in 4 KB chunks until end of stream and decodes only once the whole body is in
            // memory, so UTF-8 characters split across chunks still decode correctly.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void doGetAsyn(final String url, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = doGet(url);
                if (callBack != null) {
                    // The callback runs on the worker thread, not the main thread, so any UI work
                    // inside it must be posted back; result may be null.
                    callBack.onRequestComplete(result);
                }
            }
        }).start();
    }

    public interface CallBack {
        void onRequestComplete(String result);
    }
}
