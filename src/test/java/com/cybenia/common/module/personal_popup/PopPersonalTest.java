/*
 * Checks the personalized popups that follow a role login. PopPersonal reads a popup config from
 * SdkServer.POPUP, downloads each image and posts each popup to the main looper, delayed by its
 * condition's login minutes. It counts shows per user in the now_date preferences. setUp nulls the
 * static self-typed fields of PopPersonal and GoodCommentInfo, clears those counts, runs off late
 * popups from earlier tests and resets ShadowDialog, so each test starts with fresh singletons and
 * no shown dialogs. Tests trigger popups by a role login through GameSdkImpl or by calling
 * checkPop directly, wait with pending until the posted callbacks exist, then advance the looper
 * clock in minutes.
 */
package com.cybenia.common.module.personal_popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.sdk.CoreTestRig;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.RoleData;
import com.cybenia.user.view.activity.GiftCodeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.SdkServer;

/** S11: personalized popups after role login. */
@RunWith(RobolectricTestRunner.class)
public class PopPersonalTest {
    @Rule
    public final CoreTestRig rig = new CoreTestRig();
    /**
     * The now_date preferences hold per-user display counts and window start times, for example
     * display_start_time_u1 and number_of_times_displayed_u1.
     */
    private SharedPreferences counts;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A static field typed as its own class is treated as the singleton holder and cleared, so
        // the next getInstance builds a new object. The null target works only because these
        // fields are static.
        for (Class<?> c : new Class<?>[]{PopPersonal.class, GoodCommentInfo.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        counts = rig.app.getSharedPreferences("now_date", Context.MODE_PRIVATE);
        counts.edit().clear().commit();
        AldUserData.getInstance().setUserId("u1");
        activity = rig.activity;
        Thread.sleep(200); // popups of earlier tests' role logins still on their way
        // Advancing the looper clock by an hour runs every delayed popup still queued, before
        // ShadowDialog forgets them.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        ShadowDialog.reset();
    }

    private static void popup(int login, int limit, String image, JSONArray list) throws Exception {
        // Changes are made under the POPUP monitor, the same lock every test holds when it edits
        // POPUP.
        synchronized (SdkServer.POPUP) {
            SdkServer.POPUP.put("condition", new JSONObject().put("login", login)).put("limit_count", limit)
                    .put("bg_image", image).put("popup_list", list);
        }
    }

    /**
     * When login is null the item gets no condition at all. Items are always of type url.
     */
    private static JSONObject item(Integer login, int limit, String image) throws Exception {
        JSONObject item = new JSONObject().put("limit_count", limit).put("bg_image", image).put("type", "url");
        return login == null ? item : item.put("condition", new JSONObject().put("login", login));
    }

    /** Popups waiting on the main looper, their image downloaded. */
    private static int pending() throws Exception {
        // Walks the main MessageQueue's internal linked list through reflection. It counts
        // messages whose callback class name contains PopPersonal, which are the popups posted
        // after their image arrived but not yet run.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int n = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            n += m.getCallback() != null && m.getCallback().getClass().getName().contains("PopPersonal") ? 1 : 0;
        }
        return n;
    }

    /**
     * Each pass idles the main looper so callbacks that arrived from other threads can run, then
     * sleeps 20 ms. It fails after 20 s of real time.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!done.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void idleMinutes(double minutes) {
        // Minutes become looper milliseconds, for example 1.9 becomes 114000 ms, and every task
        // due within that span runs.
        ShadowLooper.idleMainLooper((long) (minutes * 60000), TimeUnit.MILLISECONDS);
    }

    /** Role login, then the popup's image arrives and the minutes pass. */
    private void roleLogin(double minutes) throws Exception {
        RoleData role = new RoleData();
        role.setRoleId("r1");
        role.setServerId("s1");
        // The role login is what makes PopPersonal fetch the config. The helper then waits until
        // at least one popup is posted before moving the clock.
        GameSdkImpl.getInstance().submitExtendDataRoleLogin(activity, role);
        await(() -> pending() >= 1);
        idleMinutes(minutes);
    }

    private void checkPop() {
        PopPersonal.getInstance().checkPop(activity, "1001", "u1", "1");
    }

    private static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * Resource ids are resolved by name at run time, from the dialog's context or from the
     * activity itself.
     */
    private static <T extends View> T find(Object host, String id) {
        Context c = host instanceof Dialog ? ((Dialog) host).getContext() : (Activity) host;
        int res = c.getResources().getIdentifier(id, "id", c.getPackageName());
        return host instanceof Dialog ? ((Dialog) host).<T>findViewById(res) : ((Activity) host).<T>findViewById(res);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void roleLoginShowsTheMainPopupAfterItsDelayOncePerUserADay() throws Exception {
        // The main popup has login 2 and limit_count 1, so it shows two minutes after a login and
        // at most once per user in each 24-hour window.
        popup(2, 1, "popup/image.png?item=main", new JSONArray());
        roleLogin(1.9);
        assertEquals(0, shown());
        // At 1.9 minutes nothing has shown. After 0.2 more, which makes 2.1 minutes, the
        // two-minute delay has passed and the dialog is up with its image loaded.
        idleMinutes(0.2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GoodCommentDialog && dialog.isShowing());
        assertNotNull(((ImageView) find(dialog, "good_common_img")).getDrawable());

        roleLogin(3);
        assertEquals("limit_count 1 reached for u1", 1, shown());
        // User u2 has counters of its own, so the same popup shows for them even though u1 has
        // reached its limit.
        AldUserData.getInstance().setUserId("u2");
        roleLogin(3);
        assertEquals(2, shown());
        AldUserData.getInstance().setUserId("u1");
        long start = counts.getLong("display_start_time_u1", 0);
        // Moving u1's window start back by 86,400,000 ms makes the next login fall in a fresh
        // window, so the popup shows again.
        counts.edit().putLong("display_start_time_u1", start - 24 * 3600 * 1000L).commit();
        roleLogin(3);
        assertEquals("a new 24 h window for u1", 3, shown());
    }

    @Test
    public void popupListItemsCountOnTheirOwnKeysAndIncompleteOnesAreSkipped() throws Exception {
        // Items in order: item 0 has login 1 and no limit, item 1 has no condition, item 2 has an
        // empty image, and item 3 is limited to one show. Items 1 and 2 are skipped.
        popup(1, 1, "popup/image.png?item=main", new JSONArray().put(item(1, 0, "popup/image.png?item=0"))
                .put(item(null, 0, "popup/image.png?item=1")).put(item(1, 0, "")).put(item(1, 1, "popup/image.png?item=3")));
        // Both rounds post three popups, yet round two shows only item 0. The total is 3 + 1 = 4
        // dialogs.
        for (int round = 0; round < 2; round++) {
            checkPop();
            await(() -> pending() >= 3);
            idleMinutes(1.1);
        }
        assertEquals("main and items 0, 3 once; item 0 (no limit) twice", 4, shown());
        // Each list item is counted under a key suffixed with its index, while the main popup uses
        // the plain per-user key. A limit of 0 writes no count.
        assertEquals(1, counts.getInt("number_of_times_displayed_u1_popup_3", 0));
        assertEquals(1, counts.getInt("number_of_times_displayed_u1", 0));
        assertFalse(counts.contains("number_of_times_displayed_u1_popup_0"));
    }

    @Test
    public void reviewTapThenSecondTapOrCloseOpensTheGiftCodeScreen() throws Exception {
        // Login 0 and limit 0 make the popup show at once, with no cap on how often it appears.
        popup(0, 0, "popup/image.png?item=main", new JSONArray());
        checkPop();
        await(() -> shown() == 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog, "good_common_img").performClick();
        // The first tap on the image opens a VIEW intent whose data names this app's package.
        Intent review = started();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertTrue(review.getDataString().contains(activity.getPackageName()));
        // A second tap dismisses the dialog. The gift code screen starts only after 200 ms of
        // looper time.
        find(dialog, "good_common_img").performClick();
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(GiftCodeActivity.class.getName(), started().getComponent().getClassName());

        checkPop();
        await(() -> shown() == 2);
        dialog = ShadowDialog.getLatestDialog();
        find(dialog, "good_common_img").performClick();
        // Discards the review intent so that the next started intent read is the one opened by the
        // close button.
        started();
        find(dialog, "good_common_cancel").performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent gift = started();
        // Building the screen from the captured intent shows the gift code that the server issued,
        // which starts with GIFT-.
        GiftCodeActivity screen = Robolectric.buildActivity(GiftCodeActivity.class, gift).setup().get();
        TextView code = find(screen, "ald_gift_code_text");
        assertTrue(code.getText().toString().startsWith("GIFT-"));

        checkPop();
        await(() -> shown() == 3);
        // Closing without a prior review tap starts no activity at all, even after a second of
        // looper time.
        find(ShadowDialog.getLatestDialog(), "good_common_cancel").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull("no review tap: closing opens nothing", started());
    }

    @Test
    public void closeGoodCommentDropsPendingPopups() throws Exception {
        // The main popup is due at 5 minutes and the item at 3. Both are posted before
        // closeGoodComment runs, and the call removes both from the queue.
        popup(5, 0, "popup/image.png?item=main", new JSONArray().put(item(3, 0, "popup/image.png?item=0")));
        checkPop();
        await(() -> pending() >= 2);
        PopPersonal.getInstance().closeGoodComment();
        assertEquals(0, pending());
        idleMinutes(10);
        assertEquals(0, shown());
    }

    @Test
    public void noPopupOrAnImageThatDoesNotLoadShowsNothing() throws Exception {
        synchronized (SdkServer.POPUP) {
            // Removing every key leaves the server serving an empty popup config.
            for (java.util.Iterator<String> keys = SdkServer.POPUP.keys(); keys.hasNext(); keys.remove()) {
                keys.next();
            }
        }
        checkPop();
        // The real-time sleep gives the config request time to complete. isShow staying false then
        // shows the empty config was not taken.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertFalse("no config taken", PopPersonal.getInstance().isShow);

        SdkServer.reset();
        // Neither image can be fetched: the main one is missing on the server, and the item points
        // at a port that refuses connections. The config is taken (isShow is true), but no dialog
        // ever shows.
        popup(0, 0, "popup/missing.png", new JSONArray().put(item(0, 0, "http://127.0.0.1:1/none.png")));
        checkPop();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertTrue(PopPersonal.getInstance().isShow);
        assertEquals(0, shown());
    }
}
