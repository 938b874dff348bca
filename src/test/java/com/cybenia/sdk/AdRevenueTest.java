/*
 * Runs the four ad views with ads switched on through GameSdkImpl and the ad module, and checks
 * the order of data reports, the calls the game's listener receives, the revenue the AppsFlyer
 * adapter logs, the revenue cache kept in shared preferences and MAX start-up timing. Time is
 * advanced by idling Robolectric's main looper, so every wait counts simulated seconds. setUp
 * saves the ads switch and sets it and each ad id; tearDown removes them along with MAX_SDK_KEY
 * and puts the saved switch back.
 */
package com.cybenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.module.datareport.DataReportAppsflyer;
import com.cybenia.modules.adrevenue.adapter.AdRevenueView;
import com.cybenia.modules.adrevenue.adapter.OnAdRevenueListener;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** S12b: ads on, through the ad module; reports, revenue cache and MAX start-up. */
@RunWith(RobolectricTestRunner.class)
public class AdRevenueTest {
    /**
     * The first entry is the ads switch and is set to "true"; each of the others gets its own name
     * in lower case as its id.
     */
    private static final String[] IDS = {"ENABLE_ADREVENUE", "MAX_REWARD_ADID", "MAX_INTERSTITIAL_ADID", "MAX_SPLASH_ADID",
            "TOPON_BANNER_ADID"};
    @Rule
    public final CoreTestRig rig = new CoreTestRig();
    private final List<String> game = new ArrayList<>();
    /**
     * A proxy records each listener call as the method name plus the first argument if there is
     * one; both branches of the conditional return null, as the void methods need.
     */
    private final OnAdRevenueListener listener = (OnAdRevenueListener) Proxy.newProxyInstance(
            OnAdRevenueListener.class.getClassLoader(), new Class<?>[]{OnAdRevenueListener.class},
            (p, m, a) -> game.add(m.getName() + (a == null ? "" : " " + a[0])) ? null : null);
    /**
     * Switch value from before the test, possibly null, put back in tearDown.
     */
    private String mAdsOn;

    @Before
    public void setUp() {
        mAdsOn = ConfigINIUtil.VALUES.get("ENABLE_ADREVENUE");
        for (String id : IDS) {
            ConfigINIUtil.VALUES.put(id, id.equals(IDS[0]) ? "true" : id.toLowerCase(Locale.US));
        }
    }

    @After
    public void tearDown() {
        for (String id : IDS) {
            ConfigINIUtil.VALUES.remove(id);
        }
        ConfigINIUtil.VALUES.remove("MAX_SDK_KEY");
        ConfigINIUtil.VALUES.put("ENABLE_ADREVENUE", mAdsOn);
    }

    private static void idle(long seconds) {
        // Advances the main looper's clock by that many seconds, running the tasks that fall due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * Inits, waits for a successful init callback, then clears the reports so each test sees only
     * its own.
     */
    private void init() throws Exception {
        rig.init();
        assertTrue(rig.waitFor("init:true", 20000));
        rig.reports.clear();
    }

    /** Loads, shows, taps the ad on screen and lets it play to its end. */
    private void play(AdRevenueView view, long seconds) {
        // The ad needs one second after loading to be ready, then it is shown for scenario
        // level_end, the view last added to the content frame (the ad on screen) is clicked, and
        // idling for the given seconds lets it play to its end.
        view.load(rig.activity);
        idle(1);
        assertTrue(view.isReady());
        view.show("level_end");
        ViewGroup content = rig.activity.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
        idle(seconds);
    }

    private JSONObject last(AdvertStatusEnum status) {
        // Latest report payload recorded for that status.
        return rig.reportData.get(status);
    }

    /** Hands the last revenue report to the AppsFlyer adapter, as the data report module does: what it logged. */
    private String appsFlyerRevenue() {
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().events;
        // Cleared first so that the first event seen comes from this call.
        events.clear();
        DataReportAppsflyer.getInstance().reportAdvertEvent(rig.activity, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE,
                last(AdvertStatusEnum.SDK_AD_REDWARD_REVENUE));
        // Gives "name ad_type mediation_network" of the first logged event, or "nothing".
        return events.isEmpty() ? "nothing" : events.get(0).name + " " + events.get(0).values.get("ad_type") + " "
                + events.get(0).values.get("mediation_network");
    }

    private float troasCache() {
        // -1 when the cache has never been written.
        return rig.app.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE).getFloat("TaichiTroasCache", -1f);
    }

    @Test
    public void eachAdLoadsShowsAndReportsThroughTheAdModule() throws Exception {
        init();
        GameSdkImpl sdk = GameSdkImpl.getInstance();
        play(sdk.createRewardAdView(rig.activity, listener), 15);
        assertEquals("[AD_LOAD, AD_SHOW, AD_CLICK, SDK_AD_REDWARD_REVENUE, AD_SHOW_CLICK, AD_REDIRECT, AD_COMPLETE, AD_CLOSED]",
                rig.reports.toString());
        assertEquals("[onAdLoadedSuccess, onAdLoadedSuccess, onAdShow, onAdShowClosed true]", game.toString());
        assertEquals("rewarded_video", last(AdvertStatusEnum.AD_COMPLETE).optString("ad_type"));
        // The reported play duration equals the 15 seconds idled in play.
        assertEquals(15, last(AdvertStatusEnum.AD_COMPLETE).optInt("ad_play_dur"));
        assertEquals("level_end", last(AdvertStatusEnum.AD_SHOW_CLICK).optString("getScenarioId"));
        // A rewarded ad on appLovin MAX is logged as REWARDED with mediation network applovinmax.
        assertEquals("af_ad_revenue REWARDED applovinmax", appsFlyerRevenue());

        play(sdk.createInterstitialAdView(rig.activity, listener), 5);
        assertEquals("interstitial", last(AdvertStatusEnum.AD_REDIRECT).optString("ad_type"));
        assertEquals("af_ad_revenue INTERSTITIAL applovinmax", appsFlyerRevenue());
        play(sdk.createSplashAdView(rig.activity, listener), 3);
        assertEquals("splash", last(AdvertStatusEnum.AD_CLOSED).optString("ad_type"));
        assertEquals("af_ad_revenue APP_OPEN applovinmax", appsFlyerRevenue());
        AdRevenueView banner = sdk.createBannerAdView(rig.activity, listener);
        play(banner, 10);
        banner.destroy();
        assertEquals("banner", last(AdvertStatusEnum.AD_COMPLETE).optString("ad_type"));
        // The banner comes from topon, whose id is set in setUp, and is logged as BANNER topon.
        assertEquals("topon", last(AdvertStatusEnum.AD_CLOSED).optString("ad_platform"));
        assertEquals("af_ad_revenue BANNER topon", appsFlyerRevenue());
    }

    @Test
    public void revenueAddsUpAndTheCacheResetsAtOneCent() throws Exception {
        init();
        AdRevenueView inter = GameSdkImpl.getInstance().createInterstitialAdView(rig.activity, listener);
        play(inter, 5);
        // One interstitial play earns 0.006, which is both cached and reported.
        assertEquals(0.006f, troasCache(), 1e-6f);
        assertEquals(0.006, last(AdvertStatusEnum.SDK_AD_REDWARD_REVENUE).optDouble("ad_value_cache"), 1e-6);
        play(inter, 5);
        // After a second play the total is 0.006 + 0.006 = 0.012, at least one cent, so 0.012 is
        // reported and the stored cache resets to 0.
        assertEquals(0f, troasCache(), 0f);
        assertEquals(0.012, last(AdvertStatusEnum.SDK_AD_REDWARD_REVENUE).optDouble("ad_value_cache"), 1e-6);
    }

    @Test
    public void showBeforeLoadFailsAndAdsOffNeverAskTheModule() throws Exception {
        init();
        // Showing before any load fails at once with ad_not_ready.
        GameSdkImpl.getInstance().createRewardAdView(rig.activity, listener).show("early");
        idle(1);
        assertEquals("[onAdShowFailed ad_not_ready]", game.toString());

        // With ads switched off, a new view answers loaded then closed true, and no AD_ report is
        // made.
        ConfigINIUtil.VALUES.put("ENABLE_ADREVENUE", "false");
        game.clear();
        AdRevenueView off = GameSdkImpl.getInstance().createInterstitialAdView(rig.activity, listener);
        off.load(rig.activity);
        off.show("x");
        assertEquals("[onAdLoadedSuccess, onAdShowClosed true]", game.toString());
        assertTrue(rig.reports.toString(), rig.reports.stream().noneMatch(s -> s.name().startsWith("AD_")));
    }

    @Test
    public void maxStartUpWaitsForItsCallbackOrEightSeconds() {
        // An 86-character key; with it MAX answers its callback within 2 simulated seconds, and
        // SDK_INIT is held back until then.
        ConfigINIUtil.VALUES.put("MAX_SDK_KEY", String.format(Locale.US, "%86s", "").replace(' ', 'k'));
        rig.init();
        assertTrue(rig.reports.toString(), !rig.reports.contains(AdvertStatusEnum.SDK_INIT));
        idle(2);
        assertTrue(rig.reports.contains(AdvertStatusEnum.MAX_INIT_SUCCESS) && rig.reports.contains(AdvertStatusEnum.SDK_INIT));

        rig.reports.clear();
        // With this short key no callback comes, so SDK_INIT is still missing at 7 s and appears
        // with MAX_INIT_TIMEOUT by 9 s, never with MAX_INIT_SUCCESS.
        ConfigINIUtil.VALUES.put("MAX_SDK_KEY", "short-key");
        rig.init();
        idle(7);
        assertTrue(rig.reports.toString(), !rig.reports.contains(AdvertStatusEnum.SDK_INIT));
        idle(2);
        assertTrue(rig.reports.contains(AdvertStatusEnum.MAX_INIT_TIMEOUT) && rig.reports.contains(AdvertStatusEnum.SDK_INIT));
        assertTrue(!rig.reports.contains(AdvertStatusEnum.MAX_INIT_SUCCESS));
    }
}
