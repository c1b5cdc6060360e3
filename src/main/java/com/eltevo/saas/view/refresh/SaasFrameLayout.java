/*
 * A PtrFrameLayout subclass that adds only the XML-inflation constructor, so layouts can use it
 * under this name.
 */
package com.eltevo.saas.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

import saas.beyondbit.com.refreshview.refresh.PtrFrameLayout;

/**
 * 网页的下拉刷新布局
 */
public class SaasFrameLayout extends PtrFrameLayout {
    public SaasFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
