/*
 * Before each test, resetAll clears the cached singletons through reflection, rebuilds WanXiang's
 * two schedulers and its tracking state, and starts WanXiang's server on a free port at the
 * configured host. restore stops that server and puts the saved URL back. Subclasses get app,
 * activity and module, plus static helpers that read the event queue saved on disk, filter it by
 * event name or report platform, and poll a condition with await.
 */
package com.cybenia.module.datareport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.cybenia.base.tools.device.DeviceUtils;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.common.MainModule;
import com.cybenia.common.module.DataReportModule;
import com.cybenia.common.module.advert.impl.FireBaseAdvertApi;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.WanXiangServer;

/**
 * Base of the data report tests: resets the singletons a Robolectric sandbox keeps and runs a
 * WanXiang server on a port of its own (so one of another JVM on this machine is not taken for ours).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DataReportTestBase {
    /**
     * Holds the configured WanXiang URL from before the per-test rewrite, so restore can put it
     * back.
     */
    private static String sUrl;
    protected Application app;
    protected Activity activity;
    protected DataReportModule module;

    @Before
    public void resetAll() throws Exception {
        set(MainModule.class, null, "instance", null);
        set(DataReportAppsflyer.class, null, "advertImpl", null);
        set(FireBaseAdvertApi.class, null, "advertImpl", null);
        set(FirebaseAnalytics.class, null, "sInstance", null);
        set(AppsFlyerLib.class, null, "sInstance", null);
        set(DeviceUtils.class, null, "sGaid", "");
        DataReportWanXiang w = DataReportWanXiang.getInstance();
        // Stopping the heartbeat and calling shutdownNow drops tasks scheduled by the previous
        // test. Fresh single-thread pools are needed because a pool that has been shut down cannot
        // take new tasks.
        w.stopHeartbeat();
        w.eventScheduler.shutdownNow();
        w.retryScheduler.shutdownNow();
        w.eventScheduler = Executors.newScheduledThreadPool(1);
        w.retryScheduler = Executors.newScheduledThreadPool(1);
        set(DataReportWanXiang.class, w, "retryPolicy", null);
        set(DataReportWanXiang.class, w, "options", DataReportWanXiang.TrackOptions.defaultOptions());
        set(DataReportWanXiang.class, w, "serverTimeOffset", 0L);
        set(DataReportWanXiang.class, w, "lastFlushTime", System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        sUrl = ConfigINIUtil.getConfigValue(app, ConfigKey.WANXIANG_URL, "");
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed at once, and only
        // the port number is kept.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WanXiangServer.stop();
        // Keeps the configured host and swaps in the chosen port, for example a URL ending in
        // :8080/ becomes one ending in :41234/ when port 41234 is picked.
        ConfigINIUtil.VALUES.put(ConfigKey.WANXIANG_URL.getKey(), "http://" + Uri.parse(sUrl).getHost() + ":" + port + "/");
        WanXiangServer.ensureStarted();
        WanXiangServer.reset();
        // A one-hour interval and a batch size of 1000 keep batching from firing during a test, so
        // the events can still be read from the queue on disk.
        WanXiangServer.OPTIONS.put("batch.interval.seconds", 3600).put("batch.size", 1000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken after MainModule was nulled, so the module comes from a freshly built MainModule.
        module = MainModule.getInstance().getDataReportModule();
    }

    @After
    public void restore() {
        WanXiangServer.stop();
        ConfigINIUtil.VALUES.put(ConfigKey.WANXIANG_URL.getKey(), sUrl);
    }

    /**
     * Pass a null target for static fields.
     */
    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object get(Object target, String name) throws Exception {
        // Looks the field up on the target's runtime class only, so a field inherited from a
        // superclass is not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The raw WanXiang events as saved on disk. */
    static List<JSONObject> rawEvents(Context context) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (EventWrapper wrapper : QueueStorage.loadQueue(context, false)) {
            events.add(new JSONObject(wrapper.json));
        }
        return events;
    }

    static List<JSONObject> rawEvents(Context context, String eventName) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : rawEvents(context)) {
            if (eventName.equals(event.optString("event_name"))) {
                events.add(event);
            }
        }
        return events;
    }

    /** The EVENT_REPORT events one adapter handed to WanXiang. */
    static List<JSONObject> reports(Context context, String platform) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Only events named event_report are kept, then only those whose report_platform matches
        // exactly.
        for (JSONObject event : rawEvents(context, "event_report")) {
            if (platform.equals(event.optString("report_platform"))) {
                events.add(event);
            }
        }
        return events;
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 20 s of real time and fails with an AssertionError naming
        // what was awaited.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
