/*
 * Captures the current window at 1/8 scale, blurs it on a worker thread and keeps the result in a
 * static field that setBackground reads later, usually from the next screen. setBackground shows
 * the blur only after execute has finished, which the main-thread listener signals. alpha and
 * filterColor live on the shared instance, so they persist between calls.
 */
package com.eltevo.saas.utiletool.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 截取当前界面并模糊，作为下一个界面（锁屏）的背景
 */
public class BlurBehind {
    /**
     * A 1080x1920 window becomes a 135x240 bitmap, which has 64 times fewer pixels to blur.
     */
    private static final int SCALE = 8;// 截图缩小倍数
    /**
     * Averages 7 pixels per pass on the reduced image, about 24 original pixels on each side.
     */
    private static final int RADIUS = 3;// 模糊半径（缩小后的像素）

    private static BlurBehind instance;
    /**
     * Static, so it outlives the captured activity; each finished execute replaces it, with null
     * when no capture was possible.
     */
    private static Bitmap blurred;// 最近一次模糊的截图

    /**
     * 0–255, where 255 is opaque, applied to the blurred picture.
     */
    private int alpha = 255;
    private int filterColor = 0x00000000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    /**
     * 截取activity当前画面，后台线程模糊后在主线程回调
     */
    public void execute(Activity activity, final OnBlurCompleteListener listener) {
        View decor = activity.getWindow().getDecorView();
        final Bitmap shot;
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            // Math.max(1, …) keeps each side at least 1 pixel; the canvas scale makes the
            // full-size draw fit the small bitmap.
            shot = Bitmap.createBitmap(Math.max(1, decor.getWidth() / SCALE), Math.max(1, decor.getHeight() / SCALE), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            canvas.scale(1f / SCALE, 1f / SCALE);
            // Drawing happens on the calling thread before the worker starts, so the worker
            // touches only the bitmap.
            decor.draw(canvas);
        } else {
            shot = null;// 尚未布局，没有画面可截
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = shot == null ? null : blur(shot);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the main thread before the listener runs, so setBackground
                        // called from the listener sees it.
                        blurred = result;
                        listener.onBlurComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * Stored on the shared instance, so it also applies to later setBackground calls until it is
     * changed.
     */
    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    /**
     * 把模糊后的截图（透明度alpha）叠在filterColor上，设为activity的背景
     */
    public void setBackground(Activity activity) {
        Drawable base = new ColorDrawable(filterColor);
        // With no blurred shot, only the filter colour is set.
        if (blurred == null) {
            activity.getWindow().setBackgroundDrawable(base);
            return;
        }
        BitmapDrawable picture = new BitmapDrawable(activity.getResources(), blurred);
        picture.setAlpha(alpha);
        // filterColor is drawn first and the shot over it, so a lower alpha lets more of the
        // colour show through.
        activity.getWindow().setBackgroundDrawable(new LayerDrawable(new Drawable[]{base, picture}));
    }

    /**
     * 横向、纵向各做一次盒式模糊
     */
    private static Bitmap blur(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // The first pass (step 1) blurs along rows and the second (step w) along columns; the two
        // 1-D passes equal a 7x7 box average away from the edges.
        pixels = boxBlur(boxBlur(pixels, w, h, 1, w), w, h, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * step为同一行（1）或同一列（w）中相邻像素的距离，lineStep为相邻两行/列起点的距离
     */
    private static int[] boxBlur(int[] in, int w, int h, int step, int lineStep) {
        int[] out = new int[in.length];
        // Rows: h lines of w pixels starting at line*w. Columns: w lines of h pixels starting at
        // line*1.
        int lines = step == 1 ? h : w;
        int length = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends, so n is 7 inside and down to 4 at the ends of
                // lines at least 4 long; dividing by n averages only real pixels.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[start + k * step];
                    // The unsigned shift keeps alpha from sign-extending; the other channels are
                    // masked to 8 bits.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Each average is at most 255, so it never spills into the neighbouring channel.
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
