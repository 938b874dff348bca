// Stand-in for com.cybenia.admonetize.MaxAutoApi, the AppLovin MAX start-up helper that GameSdkImpl calls by reflection.
package com.cybenia.admonetize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;

/**
 * initSDK checks MAX_SDK_KEY as MAX does (86 characters of letters, digits, '-' and '_'). A good
 * key makes the SDK ready after INIT_MILLIS and the callback runs on the main thread; a bad key
 * leaves MAX retrying, so the callback never comes.
 */
public class MaxAutoApi {
    private static final String TAG = "MaxAutoApi";
    static final long INIT_MILLIS = 1200;
    private static MaxAutoApi sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    public static synchronized MaxAutoApi getInstance() {
        if (sInstance == null) {
            sInstance = new MaxAutoApi();
        }
        return sInstance;
    }

    public void initSDK(Context context, final Runnable onReady) {
        String sdkKey = ConfigINIUtil.getConfigValue(context, ConfigKey.MAX_SDK_KEY, "");
        if (!sdkKey.matches("[A-Za-z0-9_-]{86}")) {
            Log.e(TAG, "MAX init: invalid sdk key (" + sdkKey.length() + " chars), retrying");
            return;
        }
        if (mReady) {
            mMainHandler.post(onReady);
            return;
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                Log.d(TAG, "MAX init: ready");
                onReady.run();
            }
        }, INIT_MILLIS);
    }
}
