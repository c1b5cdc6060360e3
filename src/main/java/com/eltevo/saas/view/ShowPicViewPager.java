/*
 * A ViewPager subclass that adds only the XML-inflation constructor, so layouts can declare it by
 * name.
 */
package com.eltevo.saas.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 查看大图界面的ViewPager
 */
public class ShowPicViewPager extends ViewPager {

    public ShowPicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
