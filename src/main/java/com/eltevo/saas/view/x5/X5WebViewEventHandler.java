/*
 * Forwards each touch and scroll callback from the web view engine to the matching tbs_ method of
 * one SaasWebView and returns that method's result unchanged. Because one object serves as both
 * the client extension and the callback client, events are routed the same way whichever path
 * reports them.
 */
package com.eltevo.saas.view.x5;

import android.view.MotionEvent;
import android.view.View;

import com.eltevo.saas.view.SaasWebView;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.sdk.WebViewCallbackClient;

/**
 * 把内核的触摸和滚动回调交给 SaasWebView 的 tbs_* 方法(由它判断能否下拉刷新).
 * X5 内核经客户端扩展回调, 系统内核经 WebViewCallbackClient 回调.
 */
public class X5WebViewEventHandler extends ProxyWebViewClientExtension implements WebViewCallbackClient {
    private final SaasWebView webView;

    public X5WebViewEventHandler(SaasWebView webView) {
        this.webView = webView;
        // Registering in the constructor means creating the handler is enough to hook the view's
        // callback client. The handler stays bound to this one view.
        webView.setWebViewCallbackClient(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, View view) {
        // The returned boolean, whether the event was consumed, is decided entirely by
        // SaasWebView.
        return webView.tbs_onTouchEvent(event, view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev, View view) {
        return webView.tbs_onInterceptTouchEvent(ev, view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev, View view) {
        return webView.tbs_dispatchTouchEvent(ev, view);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        return webView.tbs_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent, view);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
        webView.tbs_onScrollChanged(l, t, oldl, oldt, view);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
        webView.tbs_onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
    }

    @Override
    public void computeScroll(View view) {
        webView.tbs_computeScroll(view);
    }
}
