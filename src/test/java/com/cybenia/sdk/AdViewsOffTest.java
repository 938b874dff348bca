/*
 * Calls each of GameSdkImpl's ad view factories with the rig's activity, loads and shows the view,
 * and checks that the listener hears exactly "loaded" then "closed:true" without any looper
 * idling. A second call of the same factory must hand back the same view object even with a new
 * listener.
 */
package com.cybenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.cybenia.modules.adrevenue.adapter.AdRevenueView;
import com.cybenia.modules.adrevenue.adapter.OnAdRevenueListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S12a: with ads switched off (ENABLE_ADREVENUE=false) every ad view answers at once. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsOffTest {
    @Rule
    public final CoreTestRig rig = new CoreTestRig();


    @Test
    public void eachAdViewLoadsAndClosesWithoutAds() throws Exception {
        GameSdkImpl sdk = GameSdkImpl.getInstance();
        // Method references to the four factories, all taking the activity and listener and
        // returning the view.
        List<BiFunction<Activity, OnAdRevenueListener, AdRevenueView>> makers = List.of(
                sdk::createRewardAdView, sdk::createInterstitialAdView, sdk::createSplashAdView, sdk::createBannerAdView);
        for (BiFunction<Activity, OnAdRevenueListener, AdRevenueView> maker : makers) {
            // A fresh list per view, so one view's calls never mix with another's.
            List<String> heard = new CopyOnWriteArrayList<>();
            AdRevenueView view = maker.apply(rig.activity, listener(heard));
            view.load(rig.activity);
            view.show("main");
            assertEquals(List.of("loaded", "closed:true"), heard);
            // The factory returns the same instance on a second call, even with another listener.
            assertSame(view, maker.apply(rig.activity, listener(new CopyOnWriteArrayList<>())));
        }
    }

    /**
     * Records each callback as a short tag; any show or failure tag would make the equality check
     * fail.
     */
    private static OnAdRevenueListener listener(List<String> heard) {
        return new OnAdRevenueListener() {
            public void onAdLoadedSuccess() { heard.add("loaded"); }
            public void onAdLoadFailed(String placementId, String error) { heard.add("loadFailed"); }
            public void onAdShow() { heard.add("show"); }
            public void onAdShowClosed(boolean showSuccess) { heard.add("closed:" + showSuccess); }
            public void onAdShowFailed(String error, String msg) { heard.add("showFailed"); }
        };
    }
}
