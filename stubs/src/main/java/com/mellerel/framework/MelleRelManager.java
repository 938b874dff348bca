// Stand-in for the platform framework's manager, com.mellerel.framework.MelleRelManager.
package com.mellerel.framework;

import android.app.Activity;

/**
 * Holds the game's activity that the framework runs in.
 */
public class MelleRelManager {
    private static final MelleRelManager INSTANCE = new MelleRelManager();

    private Activity mActivity;

    public static MelleRelManager getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
