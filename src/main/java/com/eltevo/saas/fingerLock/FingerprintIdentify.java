/*
 * Wraps the platform FingerprintManager behind a null check so callers work on any API level. The
 * constructor looks the service up only on M and later, isFingerprintEnable gates each use, and
 * startIdentify turns platform callbacks into the listener's succeed, not-match, failed and
 * device-locked events. Each FingerprintManager call sits in a catch of Throwable that forwards to
 * the exception listener. The cancellation signal and failure count are instance state, so they
 * describe only the latest startIdentify call.
 */
package com.eltevo.saas.fingerLock;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.eltevo.saas.fingerLock.base.BaseFingerprint;

/**
 * 系统FingerprintManager（Android 6.0起）上的指纹识别：有硬件且已录入指纹才可用；
 * startIdentify最多允许maxAvailableTimes次不匹配，回调在主线程。异常交给异常监听。
 */
public class FingerprintIdentify {
    private FingerprintManager fingerprintManager;
    private BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener;
    private CancellationSignal cancellationSignal;
    /**
     * Mismatches in the current session; reset by each startIdentify and read by
     * onAuthenticationError to tell a lockout at start from one after failures.
     */
    private int numberOfFailures;

    public FingerprintIdentify(Context context, BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            } catch (Throwable e) {
                onCatchException(e);
            }
        }
    }

    public boolean isFingerprintEnable() {
        try {
            // Short-circuits on null, so below M or after a failed lookup this is false without
            // touching the service.
            return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            onCatchException(e);
            return false;
        }
    }

    public void startIdentify(final int maxAvailableTimes, final BaseFingerprint.FingerprintIdentifyListener listener) {
        if (!isFingerprintEnable()) {
            // Unavailability is reported as an ordinary failure, not a lockout.
            listener.onFailed(false);
            return;
        }
        numberOfFailures = 0;
        cancellationSignal = new CancellationSignal();
        try {
            // No CryptoObject is attached, so a match is not tied to any key; flags are 0.
            fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    listener.onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    numberOfFailures++;
                    // With maxAvailableTimes 3, the first and second mismatch report 2 and 1
                    // remaining; the third cancels and reports failure.
                    if (numberOfFailures < maxAvailableTimes) {
                        listener.onNotMatch(maxAvailableTimes - numberOfFailures);
                    } else {
                        // Cancelling can produce a FINGERPRINT_ERROR_CANCELED callback; the early
                        // return in onAuthenticationError keeps that from reporting failure a
                        // second time.
                        cancelIdentify();
                        listener.onFailed(false);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return;
                    }
                    boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                    // A lockout before any mismatch means the sensor was already locked when
                    // scanning began; after mismatches it counts as a failure with locked set to
                    // true.
                    if (locked && numberOfFailures == 0) {
                        listener.onStartFailedByDeviceLocked();
                    } else {
                        listener.onFailed(locked);
                    }
                }
            }, null);
        } catch (Throwable e) {
            onCatchException(e);
            listener.onFailed(false);
        }
    }

    public void cancelIdentify() {
        // The null check and reset make repeated cancels harmless, for example after the
        // max-failure path has already cancelled.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private void onCatchException(Throwable e) {
        // Exceptions are dropped silently when no listener was given.
        if (exceptionListener != null) {
            exceptionListener.onCatchException(e);
        }
    }
}
