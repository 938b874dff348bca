package com.cybenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.common.MainModule;
import com.cybenia.modules.adrevenue.adapter.AdRevenueView;
import com.cybenia.modules.adrevenue.adapter.OnAdRevenueListener;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.modules.datareport.adapter.IDataReportAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** S12b: ads on, through the ad module; reports, revenue cache and MAX start-up. */
@RunWith(RobolectricTestRunner.class)
public class AdRevenueTest {
    private static final String[] IDS = {"MAX_REWARD_ADID", "MAX_INTERSTITIAL_ADID", "MAX_SPLASH_ADID", "TOPON_BANNER_ADID"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reports = new ArrayList<>();
    private final List<String> game = new ArrayList<>();
    private final IDataReportAdapter recorder = proxy(IDataReportAdapter.class, (p, m, a) -> {
        if (m.getName().equals("reportAdvertEvent")) {
            AdvertStatusEnum status = (AdvertStatusEnum) a[1];
            JSONObject json = a[2] instanceof JSONObject ? (JSONObject) a[2] : new JSONObject();
            if (status == AdvertStatusEnum.SDK_AD_REDWARD_REVENUE) {
                reports.add(status + String.format(Locale.US, " %.4f", json.optDouble("ad_value_cache")));
            } else if (status.name().matches("AD_.*|MAX_.*")) {
                reports.add((status + " " + json.optString("ad_type", json.optString("getScenarioId"))).trim());
            }
        }
        return null;
    });
    private final OnAdRevenueListener listener = proxy(OnAdRevenueListener.class,
            (p, m, a) -> game.add(m.getName() + (a == null ? "" : " " + a[0])) ? null : null);
    private final AldGameManger.SDKCallback sdkCallback = proxy(AldGameManger.SDKCallback.class, (p, m, a) -> null);
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ConfigINIUtil.getConfigValue(app, com.cybenia.base.tools.parmas.ConfigKey.SDK_URL, "");
        ConfigINIUtil.VALUES.put("ENABLE_ADREVENUE", "true");
        for (String id : IDS) {
            ConfigINIUtil.VALUES.put(id, id.toLowerCase(Locale.US));
        }
        for (String view : new String[]{"rewardAdView", "mInterstitialAdView", "mSplashAdView", "bannerAdView"}) {
            Field f = GameSdkImpl.class.getDeclaredField(view);
            f.setAccessible(true);
            f.set(GameSdkImpl.getInstance(), null);
        }
        adapters().add(recorder);
        app.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE).edit().clear().commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSdkImpl.getInstance().applicationOnCreate(app);
    }

    @After
    public void tearDown() throws Exception {
        adapters().remove(recorder);
        for (String id : IDS) {
            ConfigINIUtil.VALUES.remove(id);
        }
        ConfigINIUtil.VALUES.remove("MAX_SDK_KEY");
        ConfigINIUtil.VALUES.put("ENABLE_ADREVENUE", "false");
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals("equals") ? p == a[0] : handler.invoke(p, m, a)));
    }

    @SuppressWarnings("unchecked")
    private static List<IDataReportAdapter> adapters() throws Exception {
        Field f = MainModule.getInstance().getDataReportModule().getClass().getDeclaredField("mAdapters");
        f.setAccessible(true);
        return (List<IDataReportAdapter>) f.get(MainModule.getInstance().getDataReportModule());
    }

    private static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private void init() {
        GameSdkImpl.getInstance().init(activity, sdkCallback);
        idle(1);
        reports.clear();
    }

    /** Loads, shows, taps the ad on screen and lets it play to its end. */
    private void play(AdRevenueView view, long seconds) {
        view.load(activity);
        idle(1);
        assertTrue(view.isReady());
        view.show("level_end");
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
        idle(seconds);
    }

    private float troasCache() {
        return app.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE).getFloat("TaichiTroasCache", -1f);
    }

    @Test
    public void eachAdLoadsShowsAndReportsThroughTheAdModule() {
        init();
        play(GameSdkImpl.getInstance().createRewardAdView(activity, listener), 15);
        assertEquals("[AD_LOAD rewarded_video, AD_SHOW level_end, AD_CLICK rewarded_video, SDK_AD_REDWARD_REVENUE 0.0120, "
                + "AD_SHOW_CLICK level_end, AD_REDIRECT rewarded_video, AD_COMPLETE rewarded_video, AD_CLOSED rewarded_video]",
                reports.toString());
        assertEquals("[onAdLoadedSuccess, onAdLoadedSuccess, onAdShow, onAdShowClosed true]", game.toString());

        play(GameSdkImpl.getInstance().createInterstitialAdView(activity, listener), 5);
        play(GameSdkImpl.getInstance().createSplashAdView(activity, listener), 3);
        AdRevenueView banner = GameSdkImpl.getInstance().createBannerAdView(activity, listener);
        play(banner, 10);
        banner.destroy();
        for (String type : new String[]{"interstitial", "splash", "banner"}) {
            for (String status : new String[]{"AD_CLICK", "AD_REDIRECT", "AD_COMPLETE", "AD_CLOSED"}) {
                assertTrue(status + " " + type, reports.contains(status + " " + type));
            }
        }
    }

    @Test
    public void revenueAddsUpAndTheCacheResetsAtOneCent() {
        init();
        AdRevenueView inter = GameSdkImpl.getInstance().createInterstitialAdView(activity, listener);
        play(inter, 5);
        assertEquals(0.006f, troasCache(), 1e-6f);
        play(inter, 5);
        assertEquals(0f, troasCache(), 0f);
        assertTrue(reports.toString(), reports.contains("SDK_AD_REDWARD_REVENUE 0.0060")
                && reports.contains("SDK_AD_REDWARD_REVENUE 0.0120"));
    }

    @Test
    public void showBeforeLoadFailsAndAdsOffNeverAskTheModule() {
        init();
        AdRevenueView reward = GameSdkImpl.getInstance().createRewardAdView(activity, listener);
        reward.show("early");
        idle(1);
        assertEquals("[onAdShowFailed ad_not_ready]", game.toString());

        ConfigINIUtil.VALUES.put("ENABLE_ADREVENUE", "false");
        game.clear();
        AdRevenueView off = GameSdkImpl.getInstance().createInterstitialAdView(activity, listener);
        off.load(activity);
        off.show("x");
        assertEquals("[onAdLoadedSuccess, onAdShowClosed true]", game.toString());
        assertEquals("[]", reports.toString());
    }

    @Test
    public void maxStartUpWaitsForItsCallbackOrEightSeconds() {
        ConfigINIUtil.VALUES.put("MAX_SDK_KEY", String.format(Locale.US, "%86s", "").replace(' ', 'k'));
        GameSdkImpl.getInstance().init(activity, sdkCallback);
        assertFalse(reports.contains("MAX_INIT_SUCCESS"));
        idle(2);
        assertEquals("[MAX_INIT_SUCCESS]", reports.toString());

        reports.clear();
        ConfigINIUtil.VALUES.put("MAX_SDK_KEY", "short-key");
        GameSdkImpl.getInstance().init(activity, sdkCallback);
        idle(7);
        assertEquals("[]", reports.toString());
        idle(2);
        assertEquals("[MAX_INIT_TIMEOUT]", reports.toString());
    }
}
