/* Stand-in for the iFlytek speech SDK's InitListener (see SpeechUtility). */
package com.iflytek.cloud;

public interface InitListener {
    /** 0 when the engine is ready, an error code otherwise. */
    void onInit(int code);
}
