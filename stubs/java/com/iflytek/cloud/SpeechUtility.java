/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility (a cloud service that can't be had here):
 * it keeps the application's parameters; recognition itself is handed to the platform's
 * android.speech.SpeechRecognizer (see ui.RecognizerDialog).
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** Set up once at the application's start ("appid=..."); the recognizers need it. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
