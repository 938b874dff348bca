/*
 * Unlike FLogger, writes every message with no switch; a null message prints as "null".
 */
package com.cybenia.base.tools.futils;

import android.util.Log;

public class Logger {
    public static final String TAG = "AldSdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
