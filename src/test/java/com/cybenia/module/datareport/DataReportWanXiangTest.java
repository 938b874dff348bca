/*
 * Tests the WanXiang report adapter end to end against the WanXiangServer test server. Each test
 * puts server options, calls module.init or initAcSDK, and waits in awaitOptions until the adapter
 * has applied them. Events then go from module calls into a raw event store, are grouped into
 * batches in a persisted queue (which quest counts), and are posted to the server, whose BATCHES
 * list the tests inspect. The helpers get and set from DataReportTestBase read and write the
 * singleton adapter's private fields by name, so the tests can see and force its timing, secret
 * and queue.
 */
package com.cybenia.module.datareport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.common.util.AnalysisUtils;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.WanXiangServer;

/** S13c: the WanXiang adapter with the report server stand-in. */
public class DataReportWanXiangTest extends DataReportTestBase {
    /**
     * Singleton adapter whose private fields (retryPolicy, options, serverTimeOffset, HMAC_SECRET,
     * lastFlushTime, eventQueue) are read and written by name throughout the tests.
     */
    private final DataReportWanXiang w = DataReportWanXiang.getInstance();
    /**
     * Payload for the role events; it is filled in setUp because JSONObject.put throws a checked
     * exception.
     */
    private final JSONObject role = new JSONObject();

    @Before
    public void setUp() throws Exception {
        // Both switches are set to false before every test and back to true in switchBack, so the
        // settings this class changes do not stay changed for later tests.
        ConfigINIUtil.VALUES.put(ConfigKey.ADVERT_REPORT_SWITCH.getKey(), "false");
        ConfigINIUtil.VALUES.put(ConfigKey.ENABLE_DATA_REPORT_FIREBASE.getKey(), "false");
        role.put("role_id", "r1").put("server_id", "s1").put("role_level", "7");
    }

    @After
    public void switchBack() {
        ConfigINIUtil.VALUES.put(ConfigKey.ADVERT_REPORT_SWITCH.getKey(), "true");
        ConfigINIUtil.VALUES.put(ConfigKey.ENABLE_DATA_REPORT_FIREBASE.getKey(), "true");
        // Also puts back the HMAC secret setting that the batch test overrides with its own value.
        ConfigINIUtil.VALUES.put(ConfigKey.WANXIANG_HMAC_SECRET.getKey(), "YOUR_HMAC_SECRET");
    }

    /**
     * Polls until the adapter has a retry policy and its options pass the given check, meaning the
     * options put on WanXiangServer.OPTIONS have been fetched and applied; every test calls it
     * after init or initAcSDK and before sending events.
     */
    private void awaitOptions(Predicate<DataReportWanXiang.TrackOptions> applied) throws Exception {
        await("options", () -> get(w, "retryPolicy") != null && applied.test((DataReportWanXiang.TrackOptions) get(w, "options")));
    }

    /**
     * Number of batches in the persisted queue loaded from storage; zero means each batch was
     * either delivered or dropped.
     */
    private int quest() {
        return QueueStorage.loadQueue(app, true).size();
    }

    @Test
    public void initReadsOptionsAndTime_eventsCarryFields_disabledDropped_heartbeatUntilExit() throws Exception {
        // Heartbeat every second, and page_impression listed as a disabled event so the adapter
        // must drop it.
        WanXiangServer.OPTIONS.put("heartbeat.interval.seconds", 1).put("disabled.events", new JSONArray().put("page_impression"));
        // The server clock runs 100 000 ms ahead, so after init the adapter's serverTimeOffset
        // must exceed 90 000.
        WanXiangServer.clockAheadMillis = 100_000;
        module.init(activity);
        await("time offset", () -> (long) get(w, "serverTimeOffset") > 90_000);
        // No batch.size was put, so the check waits for a batch size of 1000, far more than the
        // few events sent here, which keeps them in the raw store for the asserts.
        awaitOptions(o -> o.batchSize == 1000);

        AnalysisUtils.getInstance().sendPageEvent(activity, "5. 绑定账号");
        AnalysisUtils.getInstance().sendClickEvent(activity, "5. 绑定账号", "5.4 继续游戏");
        module.reportStringEvent(app, "level_up", "{\"lv\":3}");
        // The page event is dropped because its name is in disabled.events.
        assertTrue(rawEvents(app, "page_impression").isEmpty());
        JSONObject click = rawEvents(app, "user_click").get(0);
        assertEquals("5.4 继续游戏", click.getString("element_name"));
        assertEquals("1001", click.getString("app_id"));
        assertEquals("android", click.getString("os"));
        assertFalse(click.getString("device_model").isEmpty());
        // event_time is local time plus the server offset: about now + 100 000 ms, within a 10 000
        // ms tolerance.
        assertEquals(System.currentTimeMillis() + 100_000, Long.parseLong(click.getString("event_time")), 10_000);
        // The string event is stored under the name with a cp_ prefix, and its JSON field lv is
        // copied to the top level.
        assertEquals("3", rawEvents(app, "cp_level_up").get(0).getString("lv"));

        await("heartbeat", () -> !rawEvents(app, "app_heartbeat").isEmpty());
        // The 1-second interval from the options is reported in milliseconds as hb_interval
        // "1000".
        assertEquals("1000", rawEvents(app, "app_heartbeat").get(0).getString("hb_interval"));
        module.notifyAdvertReport(activity, AdvertStatusEnum.APP_EXIT, null);
        // The short sleep lets a heartbeat already under way land before counting; the 2.5 s that
        // follow span more than two intervals, so an unchanged count shows that APP_EXIT stopped
        // the heartbeat.
        Thread.sleep(300);
        int beats = rawEvents(app, "app_heartbeat").size();
        Thread.sleep(2500);
        assertEquals(1, rawEvents(app, "app_exit").size());
        assertEquals(beats, rawEvents(app, "app_heartbeat").size());
    }

    @Test
    public void flushAtSizeBytesOrInterval_postsGzippedEncryptedSignedBatch() throws Exception {
        // With a batch size of 3, the third role login makes one batch.
        WanXiangServer.OPTIONS.put("batch.size", 3);
        // batches are signed with this deployment's secret setting, which the server shares
        ConfigINIUtil.VALUES.put(ConfigKey.WANXIANG_HMAC_SECRET.getKey(), "this-deployment's-secret");
        module.init(activity);
        awaitOptions(o -> o.batchSize == 3);
        for (int i = 0; i < 3; i++) {
            module.notifyAdvertReport(activity, AdvertStatusEnum.ROLE_LOGIN, role);
        }
        // Right after the third event the raw store is already empty, so the event that reaches
        // the size moves all three into a batch at once.
        assertTrue(rawEvents(app).isEmpty());
        await("batch", () -> WanXiangServer.BATCHES.size() == 1);
        JSONObject batch = WanXiangServer.BATCHES.get(0);
        assertEquals("gzip", batch.getString("comp"));
        // Only the lengths of the decoded mask and body are checked, not their contents.
        assertEquals(256, Base64.decode(batch.getString("mask"), Base64.DEFAULT).length);
        assertTrue(Base64.decode(batch.getString("body"), Base64.DEFAULT).length > 28);
        // The batch is removed from the persisted queue once the server accepts it.
        await("delivered batch leaves the queue", () -> quest() == 0);

        // A 1-byte limit is exceeded by any event, so a single upgrade event is flushed alone;
        // initAcSDK fetches the changed options again.
        WanXiangServer.OPTIONS.put("batch.size", 1000).put("batch.bytes", 1);
        w.initAcSDK(app);
        awaitOptions(o -> o.batchBytes == 1);
        module.notifyAdvertReport(activity, AdvertStatusEnum.ROLE_UPGRADE, role);
        await("bytes batch", () -> WanXiangServer.BATCHES.size() == 2);

        // The byte limit goes back up and a 1-second interval is set, so the single ROLE_ADD event
        // is sent by the timer and not by size.
        WanXiangServer.OPTIONS.put("batch.bytes", 1572864).put("batch.interval.seconds", 1);
        w.initAcSDK(app);
        awaitOptions(o -> o.intervalSecond == 1);
        module.notifyAdvertReport(activity, AdvertStatusEnum.ROLE_ADD, role);
        await("interval batch", () -> WanXiangServer.BATCHES.size() == 3);
        await("raw queue empty", () -> rawEvents(app).isEmpty());
    }

    @Test
    public void failedPostStaysQueuedAndIsRetried_refusedOrExpiredIsDropped() throws Exception {
        // Batch size 1 makes each event its own batch, and failed batches are retried every
        // second.
        WanXiangServer.OPTIONS.put("batch.size", 1).put("retry.interval.seconds", 1);
        module.init(activity);
        awaitOptions(o -> o.batchSize == 1);
        // With the server down the first post fails.
        WanXiangServer.stop();
        module.notifyAdvertReport(activity, AdvertStatusEnum.CREATE_ORDER, role);
        // The failed batch stays queued, and its lastRetryTime moves past firstSendTime once a
        // retry has been attempted.
        await("failed send kept", () -> {
            EventWrapper kept = QueueStorage.loadQueue(app, true).peek();
            return kept != null && kept.lastRetryTime > kept.firstSendTime;
        });
        // The queued wrapper's id is sent as the batch nonce, so the retried post must carry the
        // same id as the failed one.
        String nonce = QueueStorage.loadQueue(app, true).peek().id;
        WanXiangServer.ensureStarted();
        await("retried", () -> WanXiangServer.BATCHES.size() == 1 && quest() == 0);
        assertEquals(nonce, WanXiangServer.BATCHES.get(0).getString("nonce"));

        set(DataReportWanXiang.class, w, "HMAC_SECRET", "not-the-secret");
        // Signed with the wrong secret, this batch is refused by the server; the 1.5 s sleep gives
        // the post time to happen.
        module.notifyAdvertReport(activity, AdvertStatusEnum.PAY_SUCCESS, role);
        Thread.sleep(1500);
        set(DataReportWanXiang.class, w, "HMAC_SECRET", "YOUR_HMAC_SECRET");
        // A refused batch is removed, not retried, and the server records no new batch.
        assertEquals("refused batch dropped", 0, quest());
        assertEquals(1, WanXiangServer.BATCHES.size());

        // A maximum retry duration of 0 hours makes a failed batch expire at once, so it is
        // dropped instead of kept for retry.
        WanXiangServer.OPTIONS.put("retry.max.duration.hours", 0);
        w.initAcSDK(app);
        awaitOptions(o -> o.retryMaxDurationHours == 0);
        WanXiangServer.stop();
        module.notifyAdvertReport(activity, AdvertStatusEnum.PAY_START, role);
        Thread.sleep(1500);
        assertEquals(0, quest());
        assertEquals(1, WanXiangServer.BATCHES.size());
    }

    @Test
    public void revenueTotal_withoutCacheNoTotal() throws Exception {
        module.init(activity);
        // An ad_value_cache of 0.02 also produces a Total_Ads_Revenue_001 event whose value is the
        // cache as the string "0.02".
        w.reportAdvertEvent(app, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE, new JSONObject().put("ad_value_cache", 0.02));
        assertEquals("0.02", rawEvents(app, "Total_Ads_Revenue_001").get(0).getString("value"));
        // With null data the impression revenue is still logged, but no total is added, as the
        // count of 1 shows.
        w.reportAdvertEvent(app, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE, null);
        assertEquals(2, rawEvents(app, "Ad_Impression_Revenue").size());
        assertEquals(1, rawEvents(app, "Total_Ads_Revenue_001").size());
    }

    @Test
    public void queuesSurviveRestart() throws Exception {
        // The server is down, so init cannot fetch options and no batches can be made.
        WanXiangServer.stop();
        module.init(activity);
        set(DataReportWanXiang.class, w, "lastFlushTime", 0L);
        // Both events stay in the raw store as long as the adapter has no options.
        module.notifyAdvertReport(activity, AdvertStatusEnum.ROLE_LOGIN, role);
        module.notifyAdvertReport(activity, AdvertStatusEnum.PAY_START, role);
        assertEquals(2, rawEvents(app).size());
        assertEquals("no batch made before the options came", 0, quest());

        set(DataReportWanXiang.class, w, "eventQueue", new ConcurrentLinkedQueue<EventWrapper>());
        // The in-memory queue was just replaced by an empty one, so the events sent once options
        // arrive must come from storage.
        WanXiangServer.ensureStarted();
        WanXiangServer.OPTIONS.put("batch.interval.seconds", 1);
        w.initAcSDK(app);
        await("restored events sent", () -> WanXiangServer.BATCHES.size() == 1 && rawEvents(app).isEmpty());
    }
}
