/*
 * Forwards to ImmersiveTitleBarUtils.setTranslucentNeedColor unchanged, so the behaviour and
 * version check are those of that method.
 */
package com.eltevo.saas.utiletool;

import android.app.Activity;

/**
 * 与ImmersiveTitleBarUtils同一功能，供各页面按此名调用。
 */
public class ImmersiveTitleBar {

    public static void setTranslucentNeedColor(Activity activity, String color) {
        ImmersiveTitleBarUtils.setTranslucentNeedColor(activity, color);
    }
}
