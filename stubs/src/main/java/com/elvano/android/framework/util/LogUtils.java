// Stands in for the platform framework's com.elvano.android.framework.util.LogUtils.
package com.elvano.android.framework.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
