/*
 * A LinearLayout subclass with only the XML-inflation constructor; it adds no behaviour of its
 * own.
 */
package com.eltevo.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 主界面顶部的快捷入口栏（扫一扫、曝光台、巡检、OA、个人中心）。
 */
public class SpecailView extends LinearLayout {

    public SpecailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
