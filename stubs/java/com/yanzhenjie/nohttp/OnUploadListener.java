/*
 * Stand-in for NoHttp's OnUploadListener (library served by no registry): told as a file of a
 * request is sent.
 */
package com.yanzhenjie.nohttp;

public interface OnUploadListener {

    void onStart(int what);

    void onCancel(int what);

    /** progress: 0..100. */
    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
