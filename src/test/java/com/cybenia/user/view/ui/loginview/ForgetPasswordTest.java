/*
 * Robolectric tests of the forgot-password flow. setUp creates an email account with an old
 * password on the local SdkServer and shows LoginMainView directly with a GameCallback. It then
 * clicks the forget link, so a ForgetPasswordView sits on top of the StackViewDialog host. Tests
 * type into the form, read the emailed code back from the server, and check toasts, the 60-second
 * resend lock and the way back to the login screen. submit returns only the toast shown during the
 * click; server replies come later and are read with nextToast.
 */
package com.cybenia.user.view.ui.loginview;

import static com.cybenia.user.view.ui.loginview.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybenia.user.AldUserInitData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.SdkServer;

/** S4: forgot password, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private static final String EMAIL = "bob@example.com";
    private final GameCallback game = new GameCallback();
    private LoginMainView login;
    private View screen;

    @Before
    public void setUp() throws Exception {
        Activity activity = ScreensTestSupport.setUp();
        logIn(EMAIL, "oldpass1");
        // Clears the session that logIn created, so only the account on the server remains from
        // it.
        AldUserInitData.getInstance().mSession = null;
        login = new LoginMainView(activity, game);
        login.show();
        view(login.contentView, "ald_login_forget_txt").performClick();
        assertTrue(host().top() instanceof ForgetPasswordView);
        screen = host().top().contentView;
    }

    @After
    public void tearDown() throws Exception {
        ScreensTestSupport.tearDown();
    }

    private String submit(String code, String password) {
        type(screen, "ald_forget_code", code);
        type(screen, "ald_forget_new_password_edt", password);
        type(screen, "ald_forget_confirm_new_password_edt", password);
        view(screen, "ald_forget_code_confirm").performClick();
        // Validation toasts are shown inside the click, so the latest toast is that check's
        // result; for a server reply this would still be an older toast.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rightCodeChangesThePasswordAndShowsTheSuccessScreen() throws Exception {
        type(screen, "ald_forget_email_edt", EMAIL);
        view(screen, "ald_forget_send_code_btn").performClick();
        assertEquals("the code was sent to " + EMAIL, nextToast());
        // The code is the one the server recorded for this email under forgot_pwd. The same
        // password goes into both fields so they match.
        submit(SdkServer.lastEmailCode(EMAIL, "forgot_pwd"), "newpass1");
        waitFor(() -> host().top() instanceof ForgetVerificationSuccessfulView);
        // On success the login screen's account field is filled with the email, which the login
        // below relies on.
        assertEquals(EMAIL, ((EditText) view(login.contentView, "ald_login_account_edt")).getText().toString());

        // the success screen leads back to login, where the new password logs in
        view(host().top().contentView, "ald_retrieved_result_confirm").performClick();
        assertTrue(host().top() instanceof LoginMainView);
        // Only the password is typed here; the account name comes from the prefill checked above.
        type(login.contentView, "ald_login_password_edt", "newpass1");
        view(login.contentView, "ald_login_btn").performClick();
        // A true login result with newpass1 shows the server took the new password.
        waitFor(() -> game.loggedIn != null);
        assertTrue(game.loggedIn);
    }

    @Test
    public void sendingTheCodeLocksTheEmailFor60Seconds() throws Exception {
        view(screen, "ald_forget_send_code_btn").performClick();
        // An empty email is refused before any countdown starts.
        assertEquals(string("ald_email_cant_be_empty"), ShadowToast.getTextOfLatestToast());

        type(screen, "ald_forget_email_edt", EMAIL);
        Button send = view(screen, "ald_forget_send_code_btn");
        send.performClick();
        nextToast();
        // Once the code is sent, the button reads the ald_repeat text followed by " (" and the
        // remaining seconds, and it ignores clicks.
        assertTrue(send.getText().toString().startsWith(string("ald_repeat") + " ("));
        assertFalse(send.isClickable());
        assertFalse(view(screen, "ald_forget_email_edt").isFocusable());
        // 61 seconds instead of 60 goes one tick past the countdown's end, so the reset post has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(string("ald_send_code"), send.getText().toString());
        assertTrue(send.isClickable());
        assertTrue(view(screen, "ald_forget_email_edt").isFocusable());
        // Both focus flags come back, so the email can be edited by touch again.
        assertTrue(view(screen, "ald_forget_email_edt").isFocusableInTouchMode());
    }

    @Test
    public void submitNeedsASentCodeAndTheRightOne() throws Exception {
        type(screen, "ald_forget_email_edt", EMAIL);
        // With no code typed, the screen asks for one before contacting the server.
        assertEquals(string("ald_code_not_null_and_try"), submit("", "newpass1"));
        // A typed code with no prior send is refused with the ald_get_code text.
        assertEquals(string("ald_get_code"), submit("123456", "newpass1"));
        view(screen, "ald_forget_send_code_btn").performClick();
        nextToast();
        String code = SdkServer.lastEmailCode(EMAIL, "forgot_pwd");
        // Chooses a code different from the sent one: 222222 if the server sent 111111, otherwise
        // 111111.
        submit(code.equals("111111") ? "222222" : "111111", "newpass1");
        assertEquals("the code is wrong or expired", nextToast());
        // A wrong code keeps the form on top for another try.
        assertTrue(host().top() instanceof ForgetPasswordView);
    }
}
