/*
 * An ImageView that drops to 60% opacity while pressed and passes clicks to one ClickListener.
 * Setting a listener also makes the view clickable, so touches reach performClick.
 */
package com.eltevo.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可点击的图标：按下时变淡，点击时回调ClickListener。
 */
public class ClickImageView extends ImageView {
    private ClickListener clickListener;

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.6f : 1f);
    }

    @Override
    public boolean performClick() {
        // Any normal OnClickListener runs first. When a ClickListener is set, the click counts as
        // handled even if no OnClickListener exists.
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
