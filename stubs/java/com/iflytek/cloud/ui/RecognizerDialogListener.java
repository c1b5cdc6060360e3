/* Stand-in for the iFlytek speech SDK's RecognizerDialogListener (see com.iflytek.cloud.SpeechUtility). */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    /** One result; the last one of a session comes with isLast true. */
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
