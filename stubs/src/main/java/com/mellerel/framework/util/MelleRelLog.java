// Stand-in for the platform framework's log, com.mellerel.framework.util.MelleRelLog.
package com.mellerel.framework.util;

import android.util.Log;

public class MelleRelLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
