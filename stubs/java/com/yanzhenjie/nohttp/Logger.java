/*
 * Stand-in for NoHttp's Logger (library served by no registry): logs the requests under a tag
 * while debugging is on.
 */
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {

    private static boolean debug;
    private static String tag = "NoHttp";

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setTag(String logTag) {
        tag = logTag;
    }

    static void d(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
