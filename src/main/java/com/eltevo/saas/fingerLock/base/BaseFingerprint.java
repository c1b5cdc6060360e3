/*
 * Declares the callbacks through which fingerprint identification reports its result: success, a
 * mismatch with the remaining attempts, a final failure or lockout, and, through a separate
 * listener, exceptions caught along the way.
 */
package com.eltevo.saas.fingerLock.base;

/**
 * 指纹识别的回调接口，由FingerprintIdentify调用。
 */
public class BaseFingerprint {

    public interface FingerprintIdentifyListener {
        // 识别成功
        void onSucceed();

        // 指纹不匹配，availableTimes为剩余可尝试次数
        void onNotMatch(int availableTimes);

        // 次数用完或识别出错；isDeviceLocked表示系统因失败过多锁定了指纹
        void onFailed(boolean isDeviceLocked);

        // 开始识别时系统已锁定指纹
        void onStartFailedByDeviceLocked();
    }

    public interface FingerprintIdentifyExceptionListener {
        void onCatchException(Throwable exception);
    }
}
