package com.eltevo.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可点击的图块：按下时缩小，点击时回调ClickListener。
 */
public class ClickImageView1 extends ImageView {
    private ClickListener clickListener;

    public ClickImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setScaleX(pressed ? 0.9f : 1f);
        setScaleY(pressed ? 0.9f : 1f);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (clickListener != null) {
            clickListener.onClick();
            return true;
        }
        return handled;
    }

    public interface ClickListener {
        void onClick();
    }
}
