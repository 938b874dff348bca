/*
 * Runs account flows of the SDK under Robolectric through CoreTestRig, which holds the app and
 * activity, init and wait helpers, and recorders of game callbacks (game, gameEvents) and data
 * reports (reports). The tests check that logout clears the saved and current session and leads to
 * the login screen, that exit reports and tells the game before ending the process, and that
 * review, event tracking and link or image sharing go through the channel.
 */
package com.cybenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.Session;
import com.cybenia.user.view.ui.loginview.StackViewDialog;

import java.security.Permission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** S15: logout, exit, switch account / re-login, review, events and Facebook share of the "ald" channel. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    @Rule
    public final CoreTestRig rig = new CoreTestRig();


    @Test
    public void logoutForgetsTheSessionAndTellsTheGame() throws Exception {
        // A type 1 session for "ann" is saved and made current before init, so logout has a
        // session to forget.
        Session session = new Session();
        session.loginType = 1;
        session.userName = "ann";
        session.save(rig.app);
        AldUserInitData.getInstance().mSession = session;
        rig.init();

        AldGameManger.getInstance().logout(rig.activity);
        // Waits up to 20 s for the game's "logout" callback.
        assertTrue(rig.waitFor("logout", 20000));
        assertTrue(rig.reports.contains(AdvertStatusEnum.USER_LOGOUT));
        // Both the in-memory session and the stored one are cleared.
        assertNull(AldUserInitData.getInstance().mSession);
        assertNull(Session.load(rig.app));

        // switching account (or logging in again) with no session left shows the login screen (issue 8)
        GameSdkImpl.getInstance().switchAccount(rig.activity);
        // With no session left, switching account shows a StackViewDialog; it is dismissed so the
        // re-login check must see a new dialog showing.
        assertTrue(rig.await(() -> ShadowDialog.getLatestDialog() instanceof StackViewDialog, 20000));
        ShadowDialog.getLatestDialog().dismiss();
        GameSdkImpl.getInstance().showReLoginView(rig.activity);
        assertTrue(rig.await(() -> ShadowDialog.getLatestDialog() instanceof StackViewDialog && ShadowDialog.getLatestDialog().isShowing(), 20000));
    }

    @Test
    public void exitReportsAndTellsTheGameBeforeTheProcessEnds() throws Exception {
        rig.init();
        SecurityManager before = System.getSecurityManager();
        // This security manager turns System.exit into a SecurityException carrying the status, so
        // the test process survives; the empty checkPermission allows every other action,
        // including putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            AldGameManger.getInstance().exit(rig.activity);
            // Reached only if exit returns without ending the process.
            fail("the SDK ends the process after onExit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager comes back whether or not the exit was caught.
            System.setSecurityManager(before);
        }
        // The game heard onExit and APP_EXIT was reported before System.exit(0).
        assertTrue(rig.game.contains("exit:true"));
        assertTrue(rig.reports.contains(AdvertStatusEnum.APP_EXIT));
    }

    @Test
    public void reviewEventsAndShareGoThroughTheChannel() throws Exception {
        rig.init();
        String pkg = rig.activity.getPackageName();

        AldGameManger.getInstance().launchReviewFlow(rig.activity);
        Intent review = shadowOf(rig.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The review flow opens an ACTION_VIEW intent whose URL ends with details?id= and this
        // app's package.
        assertTrue(review.getDataString(), review.getDataString().endsWith("details?id=" + pkg));

        AldGameManger.getInstance().trackEvent(rig.activity, "tutorial_done", "{\"step\":3}", true);
        // trackEvent passes the event name and JSON text on to the game unchanged.
        assertEquals("[tutorial_done={\"step\":3}]", rig.gameEvents.toString());

        GameSdkImpl.getInstance().facebookShareUrl(rig.activity, null);
        Intent chooser = shadowOf(rig.activity).getNextStartedActivity();
        // The share is wrapped in a chooser, so the actual ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With a null URL the shared text is a link ending with id= and this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + pkg));

        // no media store here to keep the screenshot in: nothing is shared, the player is told
        GameSdkImpl.getInstance().facebookShareImage(rig.activity, null);
        assertNull(shadowOf(rig.activity).getNextStartedActivity());
        assertEquals("share failed", ShadowToast.getTextOfLatestToast());
    }
}
