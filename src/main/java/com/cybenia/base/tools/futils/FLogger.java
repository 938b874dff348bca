package com.cybenia.base.tools.futils;

import android.util.Log;

/**
 * SDK log that prints only while its switch (the SDK_LOG_SWITCH setting) is on.
 */
public class FLogger {
    public static final String TAG = "AldSdkF";
    private static volatile boolean sSwitch;

    public static void setSwitch(boolean on) {
        sSwitch = on;
    }

    public static void d(String msg) {
        if (sSwitch) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (sSwitch) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
