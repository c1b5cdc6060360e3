/*
 * Converts dp to pixels by display density: 10 dp at density 2.0 gives 20.0 px.
 */
package com.eltevo.saas.utiletool;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public class UtilDimen {
    public static float dp2px(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
