/*
 * Stand-in for the iFlytek speech SDK's SpeechRecognizer (see SpeechUtility): the one shared
 * recognizer holds the parameters that ui.RecognizerDialog passes to the platform recognizer.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

public class SpeechRecognizer {

    private static SpeechRecognizer recognizer;

    private final HashMap<String, String> params = new HashMap<>();

    /** Every caller passes no InitListener: ui.RecognizerDialog reports the set-up to its own. */
    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }
}
