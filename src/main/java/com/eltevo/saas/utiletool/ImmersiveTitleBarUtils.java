/*
 * Both public entry points go through setColor, which switches the window from a translucent to a
 * painted status bar. setTranslucentNeedColor then also lets the layout extend beneath it.
 */
package com.eltevo.saas.utiletool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：setTranslucent让内容延伸到透明的状态栏下，setColor给状态栏着色，
 * setTranslucentNeedColor让内容延伸到状态栏下并给状态栏着色。Android 5.0以下不处理。
 */
public class ImmersiveTitleBarUtils {

    public static void setTranslucent(Activity activity) {
        // '#00000000' is fully transparent ARGB, so this takes the coloured path with an invisible
        // colour.
        setTranslucentNeedColor(activity, "#00000000");
    }

    public static void setColor(Activity activity, String color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag is cleared because it would draw a system scrim over the bar; the
        // background flag is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
        window.setStatusBarColor(Color.parseColor(color));
    }

    public static void setTranslucentNeedColor(Activity activity, String color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        setColor(activity, color);
        // LAYOUT_FULLSCREEN draws content under the status bar and LAYOUT_STABLE keeps the insets
        // fixed; this call replaces any system UI flags already set.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
