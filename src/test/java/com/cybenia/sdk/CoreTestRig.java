/*
 * Sets up the SDK's shared singletons before each test and puts part of them back afterwards,
 * using a JUnit rule. before() saves the current SDK_URL, points it at a free loopback port and
 * starts the stub server there. It then clears login, session and ad-view state, swaps the data
 * report module for a recorder, runs the application lifecycle and builds an activity. A test then
 * calls init() and polls with waitFor or await, which turn the Robolectric main looper so that
 * posted callbacks can reach game, reports, reportData and gameEvents. after() stops the server
 * and restores SDK_URL and the original report module.
 */
package com.cybenia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.common.MainModule;
import com.cybenia.common.module.DataReportModule;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.user.AldUserInitData;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SdkServer;

/**
 * Test rule: starts the SDK as the plug-in does (AldGameManger), with its own SDK server on a free
 * loopback port, and keeps what the game hears and what the data report module gets.
 */
public class CoreTestRig extends ExternalResource {
    /** What the game heard, e.g. "init:true", "login:true:<userId>", "logout", "exit:true". */
    public final List<String> game = new CopyOnWriteArrayList<>();
    /**
     * Holds every report status in arrival order, duplicates included, while reportData keeps only
     * the latest data per status; the concurrent collections let the test thread read while
     * callbacks add.
     */
    public final List<AdvertStatusEnum> reports = new CopyOnWriteArrayList<>();
    public final Map<AdvertStatusEnum, JSONObject> reportData = new ConcurrentHashMap<>();
    /**
     * Each entry is "eventName=json".
     */
    public final List<String> gameEvents = new CopyOnWriteArrayList<>();
    public Application app;
    public Activity activity;
    /**
     * The SDK_URL value from before the rig changed it; after() writes it back.
     */
    private String mSdkUrl;
    /**
     * The report module that was installed before the recorder replaced it; after() puts it back.
     */
    private Object mReportModule;

    public final AldGameManger.SDKCallback callback = new AldGameManger.SDKCallback() {
        public void onInitFinished(boolean success) { game.add("init:" + success); }
        public void onLoginFinished(boolean success, AldUserData data) {
            // For example "login:true:u1" when data carries user id u1, or plain "login:false"
            // when data is null.
            game.add("login:" + success + (data == null ? "" : ":" + data.getUserId()));
        }
        public void onLogout() { game.add("logout"); }
        public void onExit(boolean success) { game.add("exit:" + success); }
        // Only success is kept; the order itself is not recorded here.
        public void onPayFinished(boolean success, OrderInfo orderInfo) { game.add("pay:" + success); }
    };

    /** Fresh SDK state and SDK server, reports recorded, application started; the activity is built. */
    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        mSdkUrl = ConfigINIUtil.getConfigValue(app, ConfigKey.SDK_URL, "");
        // Stops a server left over from an earlier test before the URL moves to a new port.
        SdkServer.stop();
        // The socket is bound only to learn a free loopback port and is closed at the end of the
        // block, before the stub server is started.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ConfigINIUtil.VALUES.put("SDK_URL", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        SdkServer.ensureStarted();
        SdkServer.reset();
        // The singletons outlive a test, so the session, user id and login flag from earlier tests
        // are cleared here.
        AldUserInitData.getInstance().mSession = null;
        AldUserData.getInstance().setUserId(null);
        AldTempData.getInstance().isLogin = false;
        // Clears each of the four ad view fields on the GameSdkImpl singleton by reflection.
        for (String name : new String[]{"mInterstitialAdView", "mSplashAdView", "rewardAdView", "bannerAdView"}) {
            set(GameSdkImpl.getInstance(), name, null);
        }
        // Kept so that after() can restore it.
        mReportModule = MainModule.getInstance().getDataReportModule();
        set(MainModule.getInstance(), "mDataReportModule", new DataReportModule() {
            // Left empty so that installing the recorder starts none of the real module's work.
            @Override
            public synchronized void init(Activity activity) {
            }

            @Override
            public void notifyAdvertReport(Context context, AdvertStatusEnum status, JSONObject data) {
                reports.add(status);
                // ConcurrentHashMap rejects null values, so a null payload is stored as an empty
                // object; tests can then call getString or has on it directly.
                reportData.put(status, data == null ? new JSONObject() : data);
            }

            @Override
            public void reportStringEvent(Context context, String eventName, String json) {
                // Same order as an application's lifecycle: attachBaseContext comes before
                // onCreate.
                gameEvents.add(eventName + "=" + json);
            }
        });
        // Same order as an application's lifecycle: attachBaseContext comes before onCreate.
        AldGameManger.getInstance().applicationAttachBaseContext(app);
        AldGameManger.getInstance().applicationOnCreate(app);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Override
    protected void after() {
        // Stops the server that before() started; the URL and module it was paired with are
        // restored next.
        SdkServer.stop();
        ConfigINIUtil.VALUES.put("SDK_URL", mSdkUrl);
        try {
            set(MainModule.getInstance(), "mDataReportModule", mReportModule);
        } catch (Exception e) {
            // after() cannot throw checked exceptions, so a reflection failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public void init() {
        // Returns at once; the outcome reaches game through callback, so callers follow with
        // waitFor.
        AldGameManger.getInstance().init(activity, callback);
    }

    /** Runs the main looper (its clock 20 ms a step) until the game heard this, at most ms of wall time. */
    public boolean waitFor(String heard, long ms) throws InterruptedException {
        // Matches the whole string, so "init:true" does not match "init:false".
        return await(() -> game.contains(heard), ms);
    }

    /** Runs the main looper (its clock 20 ms a step) until done, at most ms of wall time. */
    public boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        // The deadline is wall time, while the looper clock advances separately by 20 ms per
        // round.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Moves the main looper clock on 20 ms and runs whatever is due, so results posted to
            // the main thread get delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after idling, so a result posted in this round counts at once.
            if (done.getAsBoolean()) {
                return true;
            }
            // Gives background threads real time. With ms = 20000 there are at most 1000 rounds,
            // and fewer because each round also spends time idling.
            Thread.sleep(20);
        }
        // Returns false on timeout rather than throwing, so callers wrap it in assertTrue.
        return false;
    }

    /**
     * Uses the runtime class's own declared fields, so a field inherited from a superclass is not
     * found and NoSuchFieldException is thrown.
     */
    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
