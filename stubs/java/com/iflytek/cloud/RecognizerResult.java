/*
 * Stand-in for the iFlytek speech SDK's RecognizerResult (see SpeechUtility): one result as JSON,
 * {"sn":n,"ls":last,"ws":[{"cw":[{"w":"words"}]}]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
