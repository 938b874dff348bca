// Stand-in for the ad module behind MainModule.getAdModule() and the mediation it drives (AppLovin MAX or TopOn).
package com.cybenia.admonetize;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.modules.adrevenue.adapter.AdInfo;
import com.cybenia.modules.adrevenue.adapter.AdRevenueView;
import com.cybenia.modules.adrevenue.adapter.OnAdRevenueFullInfoListener;

/**
 * Each create*Ad gives a placement for the ad unit id the settings name (MAX first, else TopOn).
 * load fills it after LOAD_MILLIS; show puts the ad as a view over the activity (or into the given
 * container), reports the impression and its revenue (the format's eCPM / 1000, in USD); a tap on
 * that view is a click; a full-screen ad plays for its format's length, then reports the video end
 * and closes; a banner stays until destroy. Every event comes on the main thread.
 */
public class AdRevenueModule {
    static final long LOAD_MILLIS = 500;

    public void init(Application application) {
    }

    public AdRevenueView createRewardAd(Activity activity, OnAdRevenueFullInfoListener listener) {
        // Revenue, play length and reward are fixed per format in this stub; with MAX or TopOn the
        // revenue is reported for each ad served.
        return new Placement(activity, listener, "REWARDED", ConfigKey.MAX_REWARD_ADID, ConfigKey.TOPON_REWARD_VIDEOID, 12.0, 15, 1);
    }

    public AdRevenueView createInterstitialAd(Activity activity, OnAdRevenueFullInfoListener listener) {
        return new Placement(activity, listener, "INTER", ConfigKey.MAX_INTERSTITIAL_ADID, ConfigKey.TOPON_INTERSTITIAL_ADID, 6.0, 5, 0);
    }

    public AdRevenueView createSplashAd(Activity activity, OnAdRevenueFullInfoListener listener) {
        return new Placement(activity, listener, "APPOPEN", ConfigKey.MAX_SPLASH_ADID, ConfigKey.TOPON_SPLASH_ADID, 4.0, 3, 0);
    }

    public AdRevenueView createBannerAd(Activity activity, OnAdRevenueFullInfoListener listener) {
        return new Placement(activity, listener, "BANNER", ConfigKey.MAX_BANNER_ADID, ConfigKey.TOPON_BANNER_ADID, 0.5, 0, 0);
    }

    private static class Placement implements AdRevenueView {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final OnAdRevenueFullInfoListener mListener;
        private final String mFormat;
        private final String mPlacementId;
        private final boolean mMax;
        private final double mEcpm;
        private final int mSeconds;
        private final double mReward;
        private Activity mActivity;
        private boolean mReady;
        private View mAdView;
        private String mScenario = "";
        private long mShownAt;

        Placement(Activity activity, OnAdRevenueFullInfoListener listener, String format, ConfigKey maxKey, ConfigKey toponKey,
                  double ecpm, int seconds, double reward) {
            mActivity = activity;
            mListener = listener;
            mFormat = format;
            String maxId = ConfigINIUtil.getConfigValue(activity, maxKey, "");
            mMax = !TextUtils.isEmpty(maxId);
            mPlacementId = mMax ? maxId : ConfigINIUtil.getConfigValue(activity, toponKey, "");
            mEcpm = ecpm;
            mSeconds = seconds;
            mReward = reward;
        }

        private AdInfo info(int playbackTime, double reward) {
            return new AdInfo(mMax ? "appLovin" : "topon", mMax ? "max" : "topon", mPlacementId,
                    mMax ? "AppLovin" : "TopOn", mScenario, mFormat, mEcpm / 1000d, "USD", playbackTime, reward);
        }

        @Override
        public void load(Activity activity, int width, int height) {
            load(activity);
        }

        @Override
        public void load(Activity activity) {
            mActivity = activity;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Load fails here only when no ad unit id is set; a real network can also fail
                    // for lack of fill or on network errors.
                    if (TextUtils.isEmpty(mPlacementId)) {
                        mListener.onAdLoadFailed(mPlacementId, "no ad unit id for " + mFormat);
                        return;
                    }
                    mReady = true;
                    mListener.onAdLoadedSuccess(info(0, 0));
                }
            }, LOAD_MILLIS);
        }

        @Override
        public void show(String placement) {
            show(placement, null);
        }

        @Override
        public void show(String placement, ViewGroup viewGroup) {
            if (!mReady || mAdView != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onAdShowFailed("ad_not_ready", mFormat + " " + mPlacementId + " is not loaded");
                    }
                });
                return;
            }
            mReady = false;
            mScenario = placement == null ? "" : placement;
            mAdView = new View(mActivity);
            mAdView.setBackgroundColor(Color.DKGRAY);
            mAdView.setContentDescription("ad " + mFormat + " " + mPlacementId);
            mAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAdClick(info(0, 0));
                }
            });
            boolean banner = mSeconds == 0;
            ViewGroup parent = viewGroup != null ? viewGroup : (ViewGroup) mActivity.findViewById(android.R.id.content);
            int height = banner ? (int) (50 * mActivity.getResources().getDisplayMetrics().density) : ViewGroup.LayoutParams.MATCH_PARENT;
            parent.addView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
            mShownAt = SystemClock.uptimeMillis();
            final AdInfo shown = info(0, 0);
            mListener.onAdShow(shown);
            mListener.onAdRevenuePaid(shown);
            if (!banner) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, mSeconds * 1000L);
            }
        }

        private void close() {
            if (mAdView == null) {
                return;
            }
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            mAdView = null;
            AdInfo ended = info((int) ((SystemClock.uptimeMillis() - mShownAt) / 1000), mReward);
            mListener.onAdVideoEnd(ended);
            mListener.onAdShowClosed(ended, true);
        }

        @Override
        public void destroy() {
            mHandler.removeCallbacksAndMessages(null);
            close();
            mReady = false;
        }

        @Override
        public boolean isReady() {
            return mReady;
        }
    }
}
