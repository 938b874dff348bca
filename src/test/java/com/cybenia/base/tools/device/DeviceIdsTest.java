/*
 * Exercises the advertising-id helpers under Robolectric. setUp registers a package under the Play
 * services name, writes an Android ID and empties GaidHelper's cache, so each test starts with no
 * GAID cached. GAID answers are posted to the main looper, so awaitResults keeps idling that
 * looper until the expected number of answers has landed. The OAID test collects answers from two
 * OaidSdkManager classes in a bounded blocking queue and waits on each with a timed poll.
 */
package com.cybenia.base.tools.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    /**
     * Robolectric's sandbox application. It supplies both the package manager and the content
     * resolver whose secure settings the helpers read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registering a package with the shadow package manager makes it show up in
        // installed-package lookups for the rest of the test.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // GaidHelper is a singleton, so a GAID cached by an earlier test would otherwise answer
        // this test's first fetch.
        GaidHelper.getInstance().clearCache();
    }

    /** Runs the main looper until the callback list has n entries. */
    private static void awaitResults(List<String> results, int n) throws InterruptedException {
        // Five-second deadline. Each pass sleeps 10 ms so background work can progress, then idles
        // the main looper to run any posted callback. If time runs out, the assertEquals reports
        // the shortfall, for example expected 1 but was 0.
        long end = System.currentTimeMillis() + 5000;
        while (results.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, results.size());
    }

    @Test
    public void gaidIsPostedCachedAndClearable() throws Exception {
        List<String> results = new ArrayList<>();
        // Holding the monitor keeps the first fetch in flight, so the second call finds a fetch
        // under way and must not add its own callback. That is why only one result is awaited
        // afterwards.
        synchronized (GaidHelper.getInstance()) { // the fetch can't finish while this is held
            GaidHelper.getInstance().fetchGaid(app, results::add);
            GaidHelper.getInstance().fetchGaid(app, results::add); // while fetching: no callback
        }
        awaitResults(results, 1);
        String id = results.get(0);
        // The fetched id is compared with the advertising_id secure setting, the same value the
        // later half of the test rewrites to force a different id.
        assertEquals(id, Settings.Secure.getString(app.getContentResolver(), "advertising_id"));

        // A cached id is delivered synchronously, with no looper idling, so the list already holds
        // two entries on the next line.
        GaidHelper.getInstance().fetchGaid(app, results::add); // cached: answered at once
        assertEquals(2, results.size());
        assertEquals(id, results.get(1));

        // Rewriting the setting alone would not be seen, because the cached id would answer.
        // clearCache forces a real fetch, which then returns new-id.
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "new-id");
        GaidHelper.getInstance().clearCache();
        GaidHelper.getInstance().fetchGaid(app, results::add);
        awaitResults(results, 3);
        assertEquals("new-id", results.get(2));
    }

    @Test
    public void limitedTrackingCachesNothing() throws Exception {
        // With limit_ad_tracking at 1 the answer is null and nothing is cached. So once the flag
        // is back at 0, the next fetch goes out again and yields a non-empty id.
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 1);
        List<String> results = new ArrayList<>();
        GaidHelper.getInstance().fetchGaid(app, results::add);
        awaitResults(results, 1);
        assertNull(results.get(0));
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 0);
        GaidHelper.getInstance().fetchGaid(app, results::add); // nothing cached: fetches again
        awaitResults(results, 2);
        assertFalse(results.get(1).isEmpty());
    }

    @Test
    public void bothOaidManagersAlwaysAnswerOnSuccess() throws Exception {
        // Capacity 4 leaves room for the three answers this test expects, from either manager and
        // from either callback path.
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);
        // With the manufacturer set to Xiaomi, both managers must deliver the same id: 36
        // characters made only of lowercase hex digits and dashes.
        ShadowBuild.setManufacturer("Xiaomi");
        OaidSdkManager.getInstance().getOAID(app, new com.cybenia.base.callback.ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onFailed(String error) {
                answers.add("failed");
            }
        });
        com.cybenia.common.module.oaid.OaidSdkManager.getInstance().getOAID(app, answers::add);
        // poll returns null after 5 s with no answer, and the matches call would then throw
        // instead of asserting.
        String base = answers.poll(5, TimeUnit.SECONDS);
        assertTrue(base.matches("[0-9a-f-]{36}"));
        assertEquals(base, answers.poll(5, TimeUnit.SECONDS));

        // With the manufacturer set to Google, the common module's manager still answers, and it
        // does so with an empty string rather than by failing.
        ShadowBuild.setManufacturer("Google");
        com.cybenia.common.module.oaid.OaidSdkManager.getInstance().getOAID(app, answers::add);
        assertEquals("", answers.poll(5, TimeUnit.SECONDS));
    }
}
