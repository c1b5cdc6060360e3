/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility (a cloud service that can't be had here):
 * it marks the application's set-up; recognition itself is handed to the platform's
 * android.speech.SpeechRecognizer (see ui.RecognizerDialog).
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    /** Set up once at the application's start ("appid=..."); the recognizers need it. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
