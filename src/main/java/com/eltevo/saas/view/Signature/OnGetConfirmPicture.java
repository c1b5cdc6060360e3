/*
 * Callback that receives the signature Bitmap when the user confirms.
 */
package com.eltevo.saas.view.Signature;

import android.graphics.Bitmap;

/**
 * 签名确认后拿到签名图片
 */
public interface OnGetConfirmPicture {
    void onGetConfirm(Bitmap bitmap);
}
