/*
 * Parses a JSON string into a Config with Gson, returning null on a JSON syntax error; Gson also
 * returns null for null or empty input.
 */
package com.eltevo.saas.utiletool;

import android.util.Log;

import com.eltevo.saas.http.obj.Config;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GetConfigObject {

    public static Config getConfig(final String configInfo) {
        try {
            // A new Gson is built on each call; it holds no state between parses.
            Gson json = new Gson();
            Config config = json.fromJson(configInfo, Config.class);
            return config;

        } catch (JsonSyntaxException e) {
            Log.i("jerryTest", "GetConfigObject: " + e);
            return null;
        }
    }
}
