/*
 * Drives PluginImpl through the calls a game makes (init, login, logout, exit, pay, role events,
 * store review, event tracking, lifecycle) and checks the result lines PlatformCallback records.
 * setUp starts the SDK and WanXiang servers and clears shared singletons: the callback log, the
 * plug-in instance, the user id and the last order. It then installs one set of game params, so
 * each test starts from the same state. Answers arrive asynchronously, so await idles the main
 * looper and polls PlatformCallback until a named result appears; initSdk and loginAsGuest give
 * the init-then-login order most tests need.
 */
package com.mellerel.forald;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.Session;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.bcore.platform.internal.data.GameParams;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.data.SdkConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.SdkServer;
import stubs.server.WanXiangServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * P1–P6: the platform framework's calls into PluginImpl, through the SDK, against the SDK server
 * stand-in; PlatformCallback keeps what the platform hears.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginImplTest {
    private Activity mActivity;
    private PluginImpl mPlugin;
    private GameParams mParams;
    /**
     * Base SDK URL as configured; tests that point ConfigINIUtil elsewhere rely on tearDown
     * writing this value back.
     */
    private String mSdkUrl;
    /**
     * Passed to the plug-in config as callbackurl; the pay test expects the SDK order to carry
     * exactly this URL.
     */
    private String mCallbackUrl;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started once per run but reset before every test.
        SdkServer.ensureStarted();
        SdkServer.reset();
        WanXiangServer.ensureStarted();
        // PlatformCallback is a singleton shared by all tests; clearing it keeps await from
        // matching a result left by an earlier test.
        PlatformCallback.getInstance().clear();
        mSdkUrl = ConfigINIUtil.getConfigValue(app, ConfigKey.SDK_URL, "");
        mCallbackUrl = mSdkUrl + "platform/notify";
        Map<String, String> config = new HashMap<>();
        config.put("callbackurl", mCallbackUrl);
        // Config is keyed by the plug-in's class name, the same name used to load it below.
        SdkConfig.getInstance().setConfig(Constants.JAR_NAME, "forald", config);
        mParams = new GameParams();
        mParams.setAccountId("acc7");
        mParams.setServerId("s2");
        mParams.setServerName("Server 2");
        mParams.setRoleId("r42");
        mParams.setRoleName("Mia");
        mParams.setRoleLevel("5");
        mParams.setBalance("300");
        // Tests later change mParams after this call (an empty account id, level 6) and expect the
        // plug-in to act on the new values.
        PlatformData.getInstance().setGameData(mParams);
        // The static instance field is cleared by reflection so getInstance below builds a fresh
        // PluginImpl instead of one still holding a uid from the last test.
        Field instance = PluginImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // User id and last SDK order are static as well; clearing them lets checks such as
        // assertNull on mOrderInfo see only this test's work.
        AldUserData.getInstance().setUserId(null);
        GameSdkImpl.getInstance().mOrderInfo = null;

        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        MelleRelManager.getInstance().setActivity(mActivity);
        // Loaded by class name and its static getInstance, the way the framework reaches the
        // plug-in, not through a constructor.
        mPlugin = (PluginImpl) Class.forName(Constants.JAR_NAME).getMethod("getInstance").invoke(null);
        // attachBaseContext comes before appOnCreate, the order an Application goes through, and
        // both come before any activity-level call.
        mPlugin.attachBaseContext(app);
        mPlugin.appOnCreate(app);
    }

    @After
    public void tearDown() throws Exception {
        // Answers still under way belong to this test: let them land before the next one.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            idle();
        }
        // Some tests point SDK_URL at a closed port or a refusing path; restoring it here keeps
        // the next test on the working server.
        ConfigINIUtil.VALUES.put(ConfigKey.SDK_URL.getKey(), mSdkUrl);
    }

    // P1
    @Test
    public void initReachesPlatform() throws Exception {
        mPlugin.init(mActivity);
        assertEquals("initResult: onInitSuccess, 1", await("initResult"));
    }

    @Test
    public void sdkInitFailureGivesInitFailed() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so init's request to that URL fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ConfigINIUtil.VALUES.put(ConfigKey.SDK_URL.getKey(), "http://127.0.0.1:" + port + "/");
        mPlugin.init(mActivity);
        assertEquals("initResult: onInitFailed, -10004", await("initResult"));
    }

    // P2
    @Test
    public void loginTokenPassesVerification() throws Exception {
        loginAsGuest();
        assertEquals("loginResult: onLoginSuccess, 1", await("loginResult"));
        // uid is filled only on a successful login and must match the SDK's user id; the failure
        // test expects it to stay null.
        assertNotNull(mPlugin.uid);
        assertEquals(AldUserData.getInstance().getUserId(), mPlugin.uid);
    }

    @Test
    public void failedSdkLoginGivesLoginFailed() throws Exception {
        // With no saved session, login cannot reuse one and opens the SDK's login screen instead.
        AldUserInitData.getInstance().mSession = null;
        initSdk();
        // From here on the SDK server refuses every login.
        ConfigINIUtil.VALUES.put(ConfigKey.SDK_URL.getKey(), mSdkUrl + "refused/");
        mPlugin.login();
        idle();
        // With no saved session the SDK shows its login screen; the player picks Google.
        Dialog loginScreen = ShadowDialog.getLatestDialog();
        // The button id is resolved by name in the activity's package; clicking it starts a Google
        // login that the refusing server turns down.
        int google = mActivity.getResources().getIdentifier("ald_login_account_fast_google", "id", mActivity.getPackageName());
        loginScreen.findViewById(google).performClick();
        assertEquals("loginResult: onLoginFailed, -10104", await("loginResult"));
        assertNull(mPlugin.uid);
    }

    // P3
    @Test
    @SuppressWarnings("removal")
    public void logoutAndConfirmedExitReachPlatform() throws Exception {
        initSdk();
        mPlugin.logout();
        assertEquals("logoutResult: onLogoutSuccess, 1, 109", await("logoutResult"));
        // exit ends the process through System.exit, so a SecurityManager whose checkExit throws
        // turns that into a catchable exception. checkPermission is empty so that installing the
        // manager allows every other action.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            mPlugin.exit();
            idle();
            // Reached only if exit returned without calling System.exit.
            fail("a confirmed exit ends the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(previous);
        }
        // The exit result is expected to be recorded even though System.exit was stopped.
        assertEquals("exitResult: onExit, 103", await("exitResult"));
    }

    // P4
    @Test
    public void payAsksPlatformOrderThenSdkPaysIt() throws Exception {
        loginAsGuest();
        await("loginResult");
        // The notify URL given here is not what the SDK order gets; the assertion below expects
        // the configured callbackurl instead.
        mPlugin.pay(6.0f, "gem60", "60 gems", "a pack of gems", "1", "", "http://ignored/", "{\"rel_pid\":\"gem60\"}", 1);
        String orderLine = await("orderIdResult");
        // Strips the prefix, e.g. "orderIdResult: MR123" leaves "MR123".
        String platformOrderId = orderLine.substring("orderIdResult: ".length());
        assertTrue(platformOrderId.startsWith("MR"));
        assertEquals("payResult: pay success, 1", await("payResult"));
        OrderInfo paid = GameSdkImpl.getInstance().mOrderInfo;
        // The platform order id becomes the SDK's cp order id; role and server come from
        // GameParams and uid from the login.
        assertEquals(platformOrderId, paid.getCpOrderId());
        assertEquals("r42", paid.getRoleId());
        assertEquals("s2", paid.getServerId());
        assertEquals(mCallbackUrl, paid.getCallbackURL());
        assertEquals(mPlugin.uid, paid.getUid());
        // Cross-checks the order the server stored under the SDK's own order id.
        JSONObject serverOrder = SdkServer.order(paid.getAldOrderId());
        assertEquals(platformOrderId, serverOrder.getString("cp_order_id"));
        assertEquals("gem60", serverOrder.getString("product_id"));
    }

    @Test
    public void sdkPayFailureGivesPayFailed() throws Exception {
        // Registers a package named com.android.vending so the SDK can take its Play payment path.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(mActivity.getPackageManager()).installPackage(playStore);
        loginAsGuest();
        await("loginResult");
        mPlugin.pay(6.0f, "gem60", "60 gems", "a pack of gems", "1", "", "", "", 1);
        // The "ald" channel opens the web pay page first and reports that as paid.
        assertEquals("payResult: pay success, 1", await("payResult"));
        // Drops the first payResult so the next await can only find the Play outcome.
        PlatformCallback.getInstance().clear();
        // Back from the page with pay=origin the SDK pays on Play, where no payment is made.
        mPlugin.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("prinodor://pay?pay=origin")));
        assertEquals("payResult: onPayFailed, -10204", await("payResult"));
    }

    @Test
    public void platformOrderRefusalEndsPay() throws Exception {
        initSdk();
        // With an empty account id the platform refuses to create an order, so pay stops before
        // any orderIdResult or SDK order exists.
        mParams.setAccountId("");
        mPlugin.pay(6.0f, "gem60", "60 gems", "a pack of gems", "1", "", "", "", 1);
        assertEquals("payResult: accountId is empty, -10201", await("payResult"));
        assertFalse(results().toString().contains("orderIdResult"));
        assertNull(GameSdkImpl.getInstance().mOrderInfo);
    }

    // P5
    @Test
    public void roleCallsSendRoleDataToSdkReports() throws Exception {
        loginAsGuest();
        await("loginResult");
        mPlugin.onCreateRole();
        mPlugin.onEnterGame();
        mParams.setRoleLevel("6");
        mPlugin.onLevelUp();
        // Role reports arrive asynchronously; this polls for up to 10 s until four are in, running
        // the looper between checks.
        long end = System.currentTimeMillis() + 10000;
        while (SdkServer.ROLE_REPORTS.size() < 4 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        List<String> actions = new ArrayList<>();
        // Iterates a copy rather than the live list.
        for (JSONObject report : new ArrayList<>(SdkServer.ROLE_REPORTS)) {
            actions.add(report.getString("action"));
            assertEquals(mPlugin.uid, report.getString("user_id"));
            assertEquals("r42", report.getString("role_id"));
            assertEquals("s2", report.getString("server_id"));
            assertEquals("300", report.getString("balance"));
        }
        assertTrue(actions.toString(), actions.containsAll(java.util.Arrays.asList("create", "login", "level")));
        // Three calls yield four reports; containsAll checks the three action names while this
        // pins the total.
        assertEquals(4, actions.size());
    }

    // P6
    @Test
    public void specialCallsAndLifecycleReachSdk() throws Exception {
        initSdk();
        assertEquals(113, mPlugin.getLogoutType());
        mPlugin.getStoreReview(new HashMap<String, Object>());
        // getStoreReview starts an activity whose URI ends with id= and the package name; the
        // shadow keeps started intents in a queue.
        Intent review = shadowOf(mActivity).getNextStartedActivity();
        assertTrue(review.getData().toString().endsWith("id=" + mActivity.getPackageName()));

        // Clears the log so the two isRepeat checks read only trackEvent output.
        ShadowLog.clear();
        Map<String, Object> event = new HashMap<>();
        event.put("event", "tutorial_done");
        event.put("value", "3");
        // The same event goes out with isRepeat "1" and then "true"; the log must show both a true
        // and a false repeat flag, so the two forms are not read alike.
        event.put("isRepeat", "1");
        mPlugin.trackEvent(event);
        event.put("isRepeat", "true");
        mPlugin.trackEvent(event);
        String logs = logText();
        assertTrue(logs, logs.contains("isRepeatReport:true"));
        assertTrue(logs, logs.contains("isRepeatReport:false"));

        Map<String, Object> focus = new HashMap<>();
        focus.put("hasFocus", "1");
        mPlugin.onWindowFocusChanged(focus);
        mPlugin.onStart();
        mPlugin.onResume();
        mPlugin.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")));
        mPlugin.onActivityResult(1, Activity.RESULT_CANCELED, null);
        mPlugin.onPause();
        mPlugin.onStop();
        mPlugin.onDestroy();
        // onNewIntent is expected to replace the activity's intent, so getIntent returns the new
        // URI.
        assertEquals(Uri.parse("game://open"), mActivity.getIntent().getData());
    }

    /**
     * Calls init and waits for its result before anything else touches the SDK.
     */
    private void initSdk() throws Exception {
        mPlugin.init(mActivity);
        await("initResult");
    }

    /**
     * Sets a session with loginType 9 before init so login reuses it without a login screen;
     * callers await loginResult themselves.
     */
    private void loginAsGuest() throws Exception {
        Session guest = new Session();
        guest.loginType = 9;
        AldUserInitData.getInstance().mSession = guest;
        initSdk();
        mPlugin.login();
    }

    private static List<String> results() {
        return PlatformCallback.getInstance().getResults();
    }

    private static String logText() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /**
     * Advances Robolectric's paused main looper by 100 ms, running posted tasks and any delayed
     * ones that fall due in that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The first result named name that PlatformCallback heard, waiting up to 10 s for it.
     */
    private static String await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // do-while polls at least once. Lines are scanned in arrival order and the first match
        // wins, which is why setUp clears PlatformCallback.
        do {
            idle();
            for (String result : results()) {
                if (result.startsWith(name + ":")) {
                    return result;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // fail throws AssertionError, so the return below is never reached.
        fail("no " + name + " in " + results());
        return null;
    }
}
