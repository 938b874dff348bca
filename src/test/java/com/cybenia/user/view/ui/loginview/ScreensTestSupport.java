/*
 * Helpers the account screen tests share. setUp moves the local SdkServer to a free port, points
 * the SDK's URL config at it and resets SDK singletons and user state; it returns a plain activity
 * that it also stores as the SDK's current one. tearDown drains late answers and restores the URL.
 * Server replies reach the UI through the main looper, so waitFor and nextToast pump it until a
 * condition holds or a new toast appears. logIn makes an account and session the way the SDK does,
 * while view, type, string and host look things up by resource name.
 */
package com.cybenia.user.view.ui.loginview;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cybenia.api.ApiClient;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.common.distribute.IChannelCallback;
import com.cybenia.common.distribute.resadapter.ActivityAdapter;
import com.cybenia.common.util.Utils;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.presenter.login.BaseLoginPresenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.SdkServer;

/** Shared by the account screen tests: an SDK server of this sandbox on a free port, fresh user state. */
final class ScreensTestSupport {
    /**
     * The SDK URL as it was before setUp changed it; tearDown writes it back.
     */
    private static String sSavedUrl;

    /** The game's side: keeps the login result. */
    static class GameCallback implements IChannelCallback {
        /**
         * Null until onLoginFinished runs, then the reported success, so tests can tell "not yet"
         * from a failed login.
         */
        Boolean loggedIn;

        @Override
        public void onInitFinished(boolean success) { }

        @Override
        public void onLoginFinished(boolean success, AldUserData userData) {
            loggedIn = success;
        }

        @Override
        public void onLogout() { }

        @Override
        public void onExit(boolean exit) { }
    }

    static Activity setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sSavedUrl = ConfigINIUtil.getConfigValue(app, ConfigKey.SDK_URL, "");
        int port;
        // Binding port 0 lets the system pick a free port; the socket closes right away so the
        // server can take that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server is stopped before the URL changes and started after it, then reset, so each
        // test begins with empty server state.
        SdkServer.stop();
        // Keeps the host of the configured URL and swaps in the new port: host h with port 40123
        // gives an http URL for h on port 40123, ending in a slash.
        ConfigINIUtil.VALUES.put(ConfigKey.SDK_URL.getKey(), "http://" + Uri.parse(sSavedUrl).getHost() + ":" + port + "/");
        SdkServer.ensureStarted();
        SdkServer.reset();
        Utils.ToastUtil.init(app);
        GameSdkImpl.getInstance().mApplicationContext = app;
        ActivityAdapter.getInstance().onApplicationInit(app);
        // Clears the session and user id left by an earlier test, so login state starts empty.
        AldUserInitData.getInstance().mSession = null;
        AldUserData.getInstance().setUserId(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Screens started through GameSdkImpl use this activity as their parent.
        GameSdkImpl.getInstance().mActivity = activity;
        return activity;
    }

    /** Lets answers still on their way (the bind list after a login) arrive in their own test. */
    static void tearDown() throws InterruptedException {
        // Twenty rounds of a 10 ms sleep followed by a looper idle give background replies about
        // 200 ms to land.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ConfigINIUtil.VALUES.put(ConfigKey.SDK_URL.getKey(), sSavedUrl);
    }

    /** Runs the main looper until the condition holds (server answers come through it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds of wall time; the failure message carries the latest toast to
        // show what the screen last said.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // the clock moves on a little, so delayed posts come too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The short real sleep lets network threads run and post their results.
            Thread.sleep(5);
        }
    }

    /** Waits for the next toast and gives its text. */
    static String nextToast() throws InterruptedException {
        // Counts toasts before waiting, so only a toast shown after this call ends the wait. A
        // toast shown inside the preceding click is already counted, and the call would wait for
        // another one.
        int shown = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Account login (guest without a name) as the SDK does it, so a session exists. */
    static void logIn(String userName, String password) throws InterruptedException {
        // A one-slot array lets the callback lambda hand back the raw reply.
        String[] answer = new String[1];
        if (userName == null) {
            ApiClient.getInstance().guestLogin("", "", "", response -> answer[0] = response);
        } else {
            ApiClient.getInstance().login(userName, password, response -> answer[0] = response);
        }
        waitFor(() -> answer[0] != null);
        // The reply goes through the same result handling as the login screen, with login type 9
        // for a guest and 1 for an account. A false return fails the test with the reply text.
        if (!new BaseLoginPresenter().dealLoginOrRegisterResult(userName == null ? 9 : 1, true, userName, password, answer[0], null)) {
            fail("login refused: " + answer[0]);
        }
    }

    static <T extends View> T view(View root, String idName) {
        // Resolves the id from its name at run time. findViewById gives null when the view is not
        // in the tree, and a wrong T makes the caller's cast fail.
        return root.findViewById(Utils.ResUtil.getResId(root.getContext(), "id", idName));
    }

    static void type(View root, String idName, String text) {
        ((TextView) view(root, idName)).setText(text);
    }

    static String string(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getString(Utils.ResUtil.getResId(app, "string", name));
    }

    /** The shown account-screen host, null when none shows. */
    static StackViewDialog host() {
        // Returns the first StackViewDialog that is still showing, skipping dismissed ones, so
        // null means no account screen is shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof StackViewDialog && dialog.isShowing()) {
                return (StackViewDialog) dialog;
            }
        }
        return null;
    }
}
