// Stand-in for the platform framework's progress bar helper, com.mellerel.framework.util.ProgressBarUtil.
package com.mellerel.framework.util;

import android.app.Activity;
import android.util.Log;

public class ProgressBarUtil {
    /**
     * Hides the framework's progress bar over activity; nothing here shows one, so it only logs.
     */
    public static void hideProgressBar(Activity activity) {
        Log.d("ProgressBarUtil", "hideProgressBar " + activity);
    }
}
