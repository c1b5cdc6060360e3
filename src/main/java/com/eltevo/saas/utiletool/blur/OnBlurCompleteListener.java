/*
 * Called once per execute after the blurred shot is stored, so setBackground can run inside it.
 */
package com.eltevo.saas.utiletool.blur;

/**
 * 当前界面截图模糊完成的回调（在主线程）
 */
public interface OnBlurCompleteListener {
    void onBlurComplete();
}
