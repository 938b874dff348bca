/*
 * Logs in with saved sessions of several login types through AldGameManger.login and
 * AutoLoginUtil, against the server behind CoreTestRig, and checks what is reported, saved and
 * told to the game. login makes a session current, waits for a user id and then for the game's
 * login callback; failCode runs AutoLoginUtil directly and returns the first code its callback
 * gives. session builds a Session from a login type, user name and password.
 */
package com.cybenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.Session;
import com.cybenia.user.third.ThirdLoginSdk;
import com.cybenia.user.utils.AutoLoginUtil;
import com.cybenia.user.view.ui.loginview.StackViewDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** S2: login with a saved session: account, guest, third-party, silent guest; and the failures. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    @Rule
    public final CoreTestRig rig = new CoreTestRig();


    @Test
    public void savedSessionsLogInThroughTheServer() throws Exception {
        rig.init();
        assertTrue(rig.waitFor("init:true", 20000));

        // A type 1 session logs in with the user name and password.
        assertEquals("ann", login(rig, session(1, "ann", "secret1")).getUserName());
        // SDK_LOGIN is the second-last report, and USER_LOGIN carries login_method 1.
        assertEquals(AdvertStatusEnum.SDK_LOGIN, rig.reports.get(rig.reports.size() - 2));
        assertEquals(1, rig.reportData.get(AdvertStatusEnum.USER_LOGIN).getInt("login_method"));
        Session saved = Session.load(rig.app);
        // The password and the current session id are saved to storage.
        assertEquals("secret1", saved.password);
        assertEquals(AldUserInitData.getInstance().mSession.sessionId, saved.sessionId);
        // a restart finds the session again
        AldUserInitData.getInstance().mSession = null;
        // applicationOnCreate loads the saved session again after the in-memory one is cleared.
        AldGameManger.getInstance().applicationOnCreate(rig.app);
        assertEquals("ann", AldUserInitData.getInstance().mSession.userName);

        // Login type 9 gives a guest user whose name starts with guest_.
        assertTrue(login(rig, session(9, null, null)).getUserName().startsWith("guest_"));

        ResultInfo[] signedIn = new ResultInfo[1];
        ((ThirdLoginSdk) AldUserSDK.getInstance().mThird).signIn(rig.app, 3, info -> signedIn[0] = info);
        assertEquals(0, signedIn[0].code);
        assertTrue(login(rig, session(3, null, null)).getUserName().startsWith("google_"));

        // no user name: the init data's silent login makes it a guest login
        InitResultInfo.getInstance().silentLogin = true;
        AldUserData guest = login(rig, session(1, "", null));
        assertTrue(guest.getUserName().startsWith("guest_"));
        // The result is a guest login, as open type 9 shows.
        assertEquals(9, guest.getOpenType());
    }

    /** Logs in with this saved session; success is heard 500 ms after the server's answer. */
    private static AldUserData login(CoreTestRig rig, Session session) throws Exception {
        // Clears the game log and the user id so the waits below see only this login.
        rig.game.clear();
        AldUserData.getInstance().setUserId(null);
        AldUserInitData.getInstance().mSession = session;
        AldGameManger.getInstance().login(rig.activity);
        assertTrue(rig.await(() -> AldUserData.getInstance().getUserId() != null, 20000));
        // The game log is still empty when the user id appears, so the game's callback comes later
        // than the server's answer.
        assertTrue(rig.game.isEmpty());
        assertTrue(rig.waitFor("login:true:" + AldUserData.getInstance().getUserId(), 20000));
        // isLogin is false again once the login has finished.
        assertFalse(AldTempData.getInstance().isLogin);
        return AldUserData.getInstance();
    }

    @Test
    public void failedAutoLoginsGiveAutoLoginUtilsCodes() throws Exception {
        rig.init();
        assertTrue(rig.waitFor("init:true", 20000));
        login(rig, session(1, "bob", "secret1"));

        // A wrong password fails with code 1 and a toast.
        assertEquals(1, failCode(rig, session(1, "bob", "wrong12")));
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
        // the server refuses a new account with a short password
        assertEquals(1, failCode(rig, session(1, "carl", "abc")));
        assertEquals(4, failCode(rig, session(4, null, null)));   // never signed in to Facebook
        InitResultInfo.getInstance().silentLogin = false;
        // With silent login off, a type 1 session without a user name fails with code 1.
        assertEquals(1, failCode(rig, session(1, null, null)));
        // A null session gives code 0.
        assertEquals(0, failCode(rig, null));

        // the login screen shows (issue 8); the game hears the result from it
        rig.game.clear();
        AldUserInitData.getInstance().mSession = null;
        AldGameManger.getInstance().login(rig.activity);
        assertTrue(rig.await(() -> ShadowDialog.getLatestDialog() instanceof StackViewDialog, 20000));
        // The session stays null while the login screen is up.
        assertNull(AldUserInitData.getInstance().mSession);
    }

    private static int failCode(CoreTestRig rig, Session session) throws Exception {
        AldUserInitData.getInstance().mSession = session;
        List<Integer> codes = new CopyOnWriteArrayList<>();
        new AutoLoginUtil(rig.activity, new AutoLoginUtil.AutoLoginCallback() {
            // -1 marks success, so it cannot be taken for a fail code.
            public void onLoginSuccess() { codes.add(-1); }
            public void onLoginFail(int failCode) { codes.add(failCode); }
        }).execute();
        assertTrue(rig.await(() -> !codes.isEmpty(), 20000));
        return codes.get(0);
    }

    private static Session session(int loginType, String userName, String password) {
        Session session = new Session();
        session.loginType = loginType;
        session.userName = userName;
        session.password = password;
        return session;
    }
}
