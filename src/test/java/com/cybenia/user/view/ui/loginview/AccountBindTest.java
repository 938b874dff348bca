/*
 * Robolectric tests of the account binding screen as a guest sees it. Each test logs in as a guest
 * against the local SdkServer and opens AccountBindActivity the way the game does, through
 * GameSdkImpl.bindAccount. It then clicks views by resource name and checks labels, toasts and
 * started intents. The open helper must run before any view lookup, since it sets the activity
 * field that the intent and finish checks read. Server answers come through the main looper, so
 * results are awaited with waitFor or nextToast, not read right after a click.
 */
package com.cybenia.user.view.ui.loginview;

import static com.cybenia.user.view.ui.loginview.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cybenia.common.model.InitResultInfo;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.activity.AccountBindActivity;
import com.cybenia.user.view.activity.AccountSecurityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.SdkServer;

/** S6: the account binding screen, for a guest. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
    private AccountBindActivity activity;

    @Before
    public void setUp() throws Exception {
        ScreensTestSupport.setUp();
        // A null name and password make logIn do a guest login, so the screen under test is the
        // one a guest sees.
        logIn(null, null);
        // A game box flag of 1 with a URL lets the more-games button show and open that URL;
        // securityGameBoxHiddenWhenOffAndContinue later sets it to 0 to check the hidden case.
        InitResultInfo.getInstance().game_box = 1;
        InitResultInfo.getInstance().game_box_url = "https://example.org/box";
    }

    @After
    public void tearDown() throws Exception {
        ScreensTestSupport.tearDown();
    }

    /** Opens the screen as the game does and waits for the bind list. */
    private View open(boolean popup) throws Exception {
        GameSdkImpl.getInstance().bindAccount();
        // bindAccount only starts the activity from the SDK's stored activity. The test takes that
        // started intent, adds the popup extra and builds the activity itself, so Robolectric runs
        // its lifecycle.
        Intent intent = shadowOf(GameSdkImpl.getInstance().mActivity).getNextStartedActivity().putExtra("automatic_popup", popup);
        activity = Robolectric.buildActivity(AccountBindActivity.class, intent).setup().get();
        // The bind list counts as loaded once the latest dialog is no longer showing; reading the
        // marks earlier could still see the unbound labels.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity.getWindow().getDecorView();
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    @Test
    public void bindingGoogleMarksTheBoundMethods() throws Exception {
        View root = open(false);
        // The bound mark is the lp_bind string wrapped in full-width parentheses and appended to a
        // method's label: with lp_bind "X", a bound label ends in "（X）".
        String mark = "（" + string("lp_bind") + "）";
        assertFalse(text(root, "ald_user_google_bind_txt").endsWith(mark));
        view(root, "ald_login_account_fast_google").performClick();
        assertEquals("bound", nextToast());
        // The label is refreshed from a later server answer after the bound toast, hence the wait.
        waitFor(() -> text(root, "ald_user_google_bind_txt").endsWith(mark));
        // Once bound, the method's button is disabled.
        assertFalse(view(root, "ald_login_account_fast_google").isEnabled());
        // the methods not bound stay open
        assertFalse(text(root, "ald_user_email_bind_txt").endsWith(mark));
        assertTrue(view(root, "ald_user_email_bind").isEnabled());
    }

    @Test
    public void emailBinding() throws Exception {
        View root = open(false);
        view(root, "ald_user_email_bind").performClick();
        // The email bind form replaces the list, so the test polls until its field exists; view
        // returns null before that.
        waitFor(() -> view(root, "ald_email_bind_edt") != null);
        type(root, "ald_email_bind_edt", "dana@example.com");
        view(root, "ald_email_bind_send_btn").performClick();
        assertEquals("the code was sent to dana@example.com", nextToast());
        // The code is read from what the SdkServer recorded for this address under the bind_email
        // purpose.
        type(root, "ald_email_bind_code_edt", SdkServer.lastEmailCode("dana@example.com", "bind_email"));
        view(root, "ald_email_bind_confirm").performClick();
        assertEquals("bound", nextToast());
        // back on the binding screen, which asks the marks again
        waitFor(() -> view(root, "ald_user_email_bind_txt") != null
                && text(root, "ald_user_email_bind_txt").endsWith("（" + string("lp_bind") + "）"));
    }

    @Test
    public void securityGameBoxHiddenWhenOffAndContinue() throws Exception {
        View root = open(false);
        view(root, "ald_bind_more_games").performClick();
        // The more-games button starts an ACTION_VIEW intent on the configured game box URL, read
        // back from the activity's started intents.
        Intent box = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, box.getAction());
        assertEquals("https://example.org/box", box.getDataString());

        view(root, "ald_account_security").performClick();
        assertEquals(AccountSecurityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the security center also finishes the binding screen.
        assertTrue(activity.isFinishing());

        InitResultInfo.getInstance().game_box = 0;
        // open builds a new activity, so the flag change takes effect when this screen is built.
        root = open(false);
        assertEquals(View.GONE, view(root, "ald_bind_more_games").getVisibility());
        // The guest-mode button only closes the screen.
        view(root, "ald_user_bind_guest_mode").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void automaticPopupClosesAfterThreeSeconds() throws Exception {
        View root = open(true);
        assertEquals(View.VISIBLE, view(root, "ald_bind_countdown").getVisibility());
        assertFalse(activity.isFinishing());
        // Moving the looper clock on by 3 seconds runs the countdown's delayed posts, and the
        // screen finishes without any click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }
}
