/*
 * Indefinite must be called before show, because it creates the toast and fixes the end time; show
 * then re-shows it from the main thread until that time.
 */
package com.eltevo.saas.utiletool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 自定义显示时长的Toast：显示期间每隔2秒重新显示一次，到时后取消
 */
public class ToastUtil {
    private static final int REPEAT = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;
    private long endTime;

    public ToastUtil Indefinite(Context context, String text, int duration) {
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // uptimeMillis is not affected by wall-clock changes.
        endTime = SystemClock.uptimeMillis() + duration;
        return this;
    }

    public void show() {
        toast.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long left = endTime - SystemClock.uptimeMillis();
                if (left > 0) {
                    toast.show();
                    handler.postDelayed(this, Math.min(left, REPEAT));
                } else {
                    toast.cancel();
                }
            }
        }, Math.max(0, Math.min(endTime - SystemClock.uptimeMillis(), REPEAT)));
    }
}
