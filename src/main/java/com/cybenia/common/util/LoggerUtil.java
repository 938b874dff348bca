package com.cybenia.common.util;

import android.util.Log;

/**
 * Debug log of the popup code, under one tag.
 */
public class LoggerUtil {
    private static final String TAG = "AldPopup";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
