/* Stand-in for the iFlytek speech SDK's SpeechError (see SpeechUtility): a recognition error with its code. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    /** Code given when SpeechUtility.createUtility has not run. */
    public static final int NO_UTILITY = 21001;

    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
    }
}
