/*
 * Robolectric tests of the login screen AldUserSDK shows when no session is saved. setUp clears
 * the stored Session and inits the SDK with a GameCallback. loginScreen calls login and waits for
 * the StackViewDialog host with LoginMainView on top. Tests drive account, guest and Google logins
 * and invalid input, then check the callback result, the user data, the saved session and whether
 * the host closed. The callback's loggedIn stays null until the SDK reports, so tests wait for it
 * before asserting.
 */
package com.cybenia.user.view.ui.loginview;

import static com.cybenia.user.view.ui.loginview.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cybenia.sdk.model.AldUserData;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** S3: the login screen AldUserSDK.login shows without a saved session. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private Activity activity;
    private final GameCallback game = new GameCallback();

    @Before
    public void setUp() throws Exception {
        activity = ScreensTestSupport.setUp();
        // This removes any stored session, which could otherwise log in without showing the
        // screen.
        Session.clear(activity);
        AldUserSDK.getInstance().init(activity, game);
    }

    @After
    public void tearDown() throws Exception {
        ScreensTestSupport.tearDown();
    }

    /** Without a session login shows the screen; the screen it shows. */
    private View loginScreen() throws InterruptedException {
        AldUserSDK.getInstance().login(activity);
        // login shows the host asynchronously, so the test waits for it on the main looper.
        waitFor(() -> host() != null);
        assertTrue(host().top() instanceof LoginMainView);
        return host().top().contentView;
    }

    @Test
    public void accountLoginSucceedsAndTheNextStartLogsInByItself() throws Exception {
        View screen = loginScreen();
        type(screen, "ald_login_account_edt", "ann@example.com");
        type(screen, "ald_login_password_edt", "secret1");
        view(screen, "ald_login_btn").performClick();
        waitFor(() -> game.loggedIn != null);
        assertTrue(game.loggedIn);
        // A successful login closes the host.
        assertNull(host());
        // The session saved to storage holds the typed account name.
        assertEquals("ann@example.com", Session.load(activity).userName);

        // next start: the saved session logs in without the screen
        game.loggedIn = null;
        // Puts the stored session back into the init data, as a new start would read it, so login
        // takes the path without the screen.
        AldUserInitData.getInstance().mSession = Session.load(RuntimeEnvironment.getApplication());
        AldUserSDK.getInstance().login(activity);
        waitFor(() -> game.loggedIn != null);
        assertTrue(game.loggedIn);
    }

    @Test
    public void guestLogin() throws Exception {
        view(loginScreen(), "ald_login_guest_btn").performClick();
        waitFor(() -> game.loggedIn != null);
        assertTrue(game.loggedIn);
        // A guest login reports open type 9, the same type logIn passes for guests.
        assertEquals(9, AldUserData.getInstance().getOpenType());
        assertTrue(AldUserData.getInstance().getUserName().startsWith("guest_"));
        assertNull(host());
    }

    @Test
    public void thirdPartyLogin() throws Exception {
        view(loginScreen(), "ald_login_account_fast_google").performClick();
        waitFor(() -> game.loggedIn != null);
        assertTrue(game.loggedIn);
        // The Google button's login is recorded with type 3 in both the user data and the saved
        // session.
        assertEquals(3, AldUserData.getInstance().getOpenType());
        assertEquals(3, Session.load(activity).loginType);
        assertNull(host());
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefusedAndTheScreenStays() throws Exception {
        // Creates the account with secret1 on the server, then drops the session so the screen
        // appears.
        logIn("ann@example.com", "secret1");
        AldUserInitData.getInstance().mSession = null;
        View screen = loginScreen();
        view(screen, "ald_login_btn").performClick();
        // Empty fields are checked in order, account first, and their toasts appear during the
        // click.
        assertEquals(string("ald_account_cant_be_empty"), ShadowToast.getTextOfLatestToast());
        type(screen, "ald_login_account_edt", "ann@example.com");
        view(screen, "ald_login_btn").performClick();
        assertEquals(string("ald_password_cant_be_empty"), ShadowToast.getTextOfLatestToast());
        type(screen, "ald_login_password_edt", "secret2");
        view(screen, "ald_login_btn").performClick();
        // The wrong password reaches the server, whose refusal arrives as a later toast.
        assertEquals("wrong user name or password", nextToast());
        // On failure the game gets no login result at all, and the screen stays.
        assertNull(game.loggedIn);
        assertNotNull(host());
    }
}
