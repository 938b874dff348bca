/*
 * Runs the plug-in end to end in one JUnit method, in the order a game would call it: load and
 * attach, init, login, set params, pay, role events, the Map-taking calls, lifecycle, logout, exit
 * and destroy. Each await polls PlatformCallback through the main looper for up to 10 s and only
 * prints a line when a result is missing, so a missing result does not stop the run. A
 * SecurityManager traps System.exit so the exit step ends in an exception rather than ending the
 * JVM.
 */
package com.mellerel.forald;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.user.Session;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.PlatformTmp;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.bcore.platform.internal.data.GameParams;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.data.SdkConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.server.SdkServer;
import stubs.server.WanXiangServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The plug-in's start: plays the platform framework's part. It loads the class named by
 * Constants.JAR_NAME, passes it the application and an activity, and calls init, login, pay, the
 * role reports and the other calls a game makes, printing each PlatformCallback result. The SDK
 * server and WanXiang stand-ins run on loopback for it.
 * Run: mvn -q test -Dtest=PluginStart (the name matches no Surefire pattern, so mvn test skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStart {

    @Test
    @SuppressWarnings("removal")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkServer.ensureStarted();
        WanXiangServer.ensureStarted();
        // The player played as a guest before: the SDK finds that session and logs in with it.
        Session guest = new Session();
        guest.loginType = 9;
        // Saving a guest session before init lets the later login succeed without showing a login
        // screen.
        guest.save(app);

        // The framework's own setup: the plug-in's config, then the plug-in class by name.
        Map<String, String> config = new HashMap<>();
        // callbackurl is built from the configured SDK URL, so orders point back at the same local
        // server.
        config.put("callbackurl", ConfigINIUtil.getConfigValue(app, ConfigKey.SDK_URL, "") + "platform/pay_notify");
        SdkConfig.getInstance().setConfig(Constants.JAR_NAME, "forald", config);
        // Cast to the framework type PlatformTmp rather than PluginImpl, so direct calls go
        // through the framework-facing API.
        PlatformTmp plugin = (PlatformTmp) Class.forName(Constants.JAR_NAME).getMethod("getInstance").invoke(null);
        step("loaded " + plugin.getClass().getName() + ", logout type " + plugin.getLogoutType());

        step("attachBaseContext, appOnCreate");
        plugin.attachBaseContext(app);
        plugin.appOnCreate(app);

        // setup() takes the activity through create, start and resume before the plug-in sees it.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // The activity is registered with the framework manager before init, as in
        // PluginImplTest's setUp.
        MelleRelManager.getInstance().setActivity(activity);
        step("init");
        plugin.init(activity);
        await("initResult");
        plugin.onStart();
        plugin.onResume();

        step("login");
        plugin.login();
        await("loginResult");

        step("the game sets its params");
        GameParams params = new GameParams();
        // The account id is derived from the package name's hash, so it stays the same for the
        // same package.
        params.setAccountId("acc-" + activity.getPackageName().hashCode());
        params.setServerId("s1");
        params.setServerName("Server 1");
        params.setRoleId("r1001");
        params.setRoleName("Hero");
        params.setRoleLevel("1");
        params.setBalance("60");
        // Params are set after login and before pay, whose order takes role and server from them.
        PlatformData.getInstance().setGameData(params);

        step("pay 0.99 for gem60");
        plugin.pay(0.99f, "gem60", "60 gems", "a pack of 60 gems", "1", "", "", "{\"rel_pid\":\"gem60\"}", 1);
        await("payResult");

        step("onCreateRole, onEnterGame, onLevelUp");
        plugin.onCreateRole();
        plugin.onEnterGame();
        // The level is raised before onLevelUp so the level report carries the new value.
        params.setRoleLevel("2");
        plugin.onLevelUp();
        idle();

        step("trackEvent, getStoreReview, onWindowFocusChanged");
        Map<String, Object> event = new HashMap<>();
        event.put("event", "tutorial_done");
        event.put("value", "{\"step\":3}");
        event.put("isRepeat", "1");
        // Called through call, which finds a public method with one Map parameter by name on the
        // loaded class.
        call(plugin, "trackEvent", event);
        call(plugin, "getStoreReview", new HashMap<String, Object>());
        Map<String, Object> focus = new HashMap<>();
        focus.put("hasFocus", "1");
        call(plugin, "onWindowFocusChanged", focus);
        idle();

        step("lifecycle: onNewIntent, onActivityResult, onSaveInstanceState, onPause, onStop");
        plugin.onNewIntent(new Intent(activity, Activity.class));
        plugin.onActivityResult(1, Activity.RESULT_OK, null);
        // Empty arrays: the plug-in receives the callback with no permissions and no results.
        plugin.onRequestPermissionsResult(1, new String[0], new int[0]);
        plugin.onSaveInstanceState(new Bundle());
        plugin.onPause();
        plugin.onStop();
        idle();

        step("logout");
        plugin.logout();
        await("logoutResult");

        step("exit (the SDK ends the process after a confirmed exit; the start stops it there)");
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws with the status in its message, while the empty checkPermission allows
        // every other action.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            plugin.exit();
            idle();
        } catch (SecurityException e) {
            step("stopped " + e.getMessage());
        } finally {
            // Restored in finally so the JVM can exit normally afterwards.
            System.setSecurityManager(previous);
        }
        // onDestroy still runs after the trapped exit so the lifecycle is closed.
        plugin.onDestroy();
        step("done; PlatformCallback heard " + PlatformCallback.getInstance().getResults());
    }

    private static void step(String what) {
        System.out.println("PluginStart: " + what);
    }

    private static void call(PlatformTmp plugin, String name, Map<String, Object> param) throws Exception {
        // getMethod sees public methods only, inherited ones included. An unknown name throws
        // NoSuchMethodException, and an exception inside the call comes out wrapped in
        // InvocationTargetException.
        plugin.getClass().getMethod(name, Map.class).invoke(plugin, param);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper until PlatformCallback heard a result named what, for at most 10 s.
     */
    private static void await(String what) throws InterruptedException {
        // Unlike PluginImplTest's await, a timeout only prints a line and returns.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (String result : PlatformCallback.getInstance().getResults()) {
                if (result.startsWith(what + ":")) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        step("no " + what + " within 10 s");
    }

    public static void main(String[] args) {
        // Lets the class run directly through JUnitCore, outside Maven.
        JUnitCore.main(PluginStart.class.getName());
    }
}
