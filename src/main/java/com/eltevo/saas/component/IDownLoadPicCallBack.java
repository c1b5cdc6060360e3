package com.eltevo.saas.component;

import android.graphics.Bitmap;

import java.io.File;

/**
 * DownLoadPicRunnable calls either the Bitmap success method or the failure method, once.
 */
public interface IDownLoadPicCallBack {
    /**
     * 下载成功
     * @param bitmap
     */
    void onDownLoadSuccess(Bitmap bitmap);

    /**
     * 下载成功
     * @param file
     */
    void onDownLoadSuccess(File file);

    /**
     * 下载失败
     */
    void onDownLoadFailed();


}
