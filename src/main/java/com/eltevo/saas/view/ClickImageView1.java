/*
 * A ClickImageView variant that shrinks to 90% scale while pressed instead of fading.
 */
package com.eltevo.saas.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可点击的图块：按下时缩小，点击时回调ClickListener。
 */
public class ClickImageView1 extends ClickImageView {

    public ClickImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        setScaleX(pressed ? 0.9f : 1f);
        setScaleY(pressed ? 0.9f : 1f);
        super.setPressed(pressed);
        // The parent's setPressed lowers alpha to 0.6, so alpha has to be reset after that call to
        // leave only the scale change.
        setAlpha(1f);
    }

    public interface ClickListener extends ClickImageView.ClickListener {
    }
}
