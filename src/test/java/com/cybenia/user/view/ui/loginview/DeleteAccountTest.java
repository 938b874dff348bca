/*
 * Robolectric tests of account deletion, reached from AccountSecurityActivity. setUp logs in an
 * email account on the local SdkServer, opens the security center and clicks its delete entry,
 * which leaves a DeleteUserView on top of the StackViewDialog host. Tests send a code with
 * sendCode, read it back from the server and submit it with deleteWith. They then check toasts,
 * field state, the TipsDialog confirmation and whether the host is still shown. Each test starts
 * from the fresh server and user state that ScreensTestSupport.setUp makes.
 */
package com.cybenia.user.view.ui.loginview;

import static com.cybenia.user.view.ui.loginview.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.user.view.activity.AccountSecurityActivity;
import com.cybenia.user.view.ui.dialog.TipsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

/** S5: delete account, from the security center. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    private static final String EMAIL = "carl@example.com";
    private AccountSecurityActivity security;
    private View screen;

    @Before
    public void setUp() throws Exception {
        ScreensTestSupport.setUp();
        // The account must exist on the server under this email for the code request to be
        // accepted.
        logIn(EMAIL, "secret1");
        security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        view(security.getWindow().getDecorView(), "ald_security_delete_account").performClick();
        assertTrue(host().top() instanceof DeleteUserView);
        // The screen's views are searched from this content view, not from the activity window.
        screen = host().top().contentView;
    }

    @After
    public void tearDown() throws Exception {
        ScreensTestSupport.tearDown();
    }

    private void sendCode(String email) {
        type(screen, "ald_account_delete", email);
        view(screen, "ald_getemail_code").performClick();
    }

    private void deleteWith(String code) {
        type(screen, "ald_account_delete_code", code);
        view(screen, "ald_account_delete_button").performClick();
    }

    @Test
    public void confirmedDeletionRemovesTheAccount() throws Exception {
        sendCode(EMAIL);
        assertEquals("the code was sent to " + EMAIL, nextToast());
        EditText email = view(screen, "ald_account_delete");
        TextView getCode = view(screen, "ald_getemail_code");
        // While a code is pending, the email can't be edited and the get-code button ignores
        // clicks.
        assertFalse(email.isEnabled());
        assertFalse(getCode.isClickable());

        deleteWith(SdkServer.lastEmailCode(EMAIL, "delete_account"));
        // Deleting first asks for confirmation in a TipsDialog; the success toast comes only after
        // its action button is clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        TipsDialog tips = (TipsDialog) ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        view(tips.getWindow().getDecorView(), "ald_tips_action").performClick();
        assertEquals(string("ald_account_delete_success"), nextToast());
        assertFalse(tips.isShowing());
        // After deletion the form resets: the email field is empty and enabled again, and the
        // get-code label is back.
        assertEquals("", email.getText().toString());
        assertTrue(email.isEnabled());
        assertEquals(string("ald_get_code"), getCode.getText().toString());
        // No shown host means the delete screen has closed, leaving the security center.
        assertNull(host());

        // the account is gone: no code for its email any more
        view(security.getWindow().getDecorView(), "ald_security_delete_account").performClick();
        screen = host().top().contentView;
        sendCode(EMAIL);
        // The same email now gets no code, which shows the server dropped the account.
        assertEquals("no account with this email", nextToast());
    }

    @Test
    public void badEmailsAndAWrongCodeAreRefused() throws Exception {
        sendCode("");
        // The empty-email check runs inside the click, so its toast is read at once. nextToast
        // would wait for a later toast.
        assertEquals(string("ald_email_cant_be_empty"), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        sendCode("carl.example.com");
        // An address without '@' is refused with no toast at all and never reaches the server,
        // which stores no code for it.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(SdkServer.lastEmailCode("carl.example.com", "delete_account"));

        sendCode(EMAIL);
        nextToast();
        String code = SdkServer.lastEmailCode(EMAIL, "delete_account");
        // Picks a code that can't match the sent one: if the server sent 111111 the test submits
        // 222222, otherwise it submits 111111.
        deleteWith(code.equals("111111") ? "222222" : "111111");
        assertEquals("the code is wrong or expired", nextToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof TipsDialog);
        // A wrong code leaves the delete screen open.
        assertNotNull(host());
    }

    @Test
    public void backClosesTheScreenThenTheSecurityCenter() {
        // The screen's own back button only pops this screen; the security center's back button
        // then finishes the activity.
        view(screen, "ald_back").performClick();
        assertNull(host());
        view(security.getWindow().getDecorView(), "ald_back").performClick();
        assertTrue(security.isFinishing());
    }
}
