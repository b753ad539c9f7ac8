/*
 * Holds app-wide constants, a debug flag and the API base address, plus logging and log-reading
 * hooks whose bodies do nothing, so calls to them have no effect.
 */
package com.welvanor.android;

import android.content.Context;

public class InternalConfig {

    public static final boolean DEBUG = false;

    public static final String API_URL = "https://api.forecast-host.example/";

    //readlog doesn't do anything
    public static String readLog(Context context) {

        return "";
    }

    public static void log(String log) {
    }

    public static void log(Context context, String log) {
    }
}
