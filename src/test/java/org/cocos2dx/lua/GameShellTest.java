/*
 * Tests the Java side of the Lua bridge in the launched AppActivity: CPU type, battery level,
 * accelerometer, clipboard, crash path and the update manager's load data. Each test starts from
 * LuaShell.reset and launch. Answers to Lua are expected on the GL thread, so luaCalls waits for
 * it before reading the calls Cocos2dxLuaJavaBridge recorded. Each recorded call reads as the
 * callback id, a colon and a JSON object, so most checks compare whole strings.
 */
package org.cocos2dx.lua;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    private AppActivity mActivity;

    @Before
    public void setUp() throws Exception {
        LuaShell.reset();
        mActivity = LuaShell.launch();
    }

    private List<String> luaCalls() throws InterruptedException {
        // Waits for the GL thread first; reading the calls before it has run could miss answers
        // queued there.
        LuaShell.waitGL(mActivity);
        return Cocos2dxLuaJavaBridge.getCalls();
    }

    private void sendBattery(int level, int scale) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, scale);
        // The main looper is idled so the receiver has run before the test reads the level.
        mActivity.sendBroadcast(battery);
        shadowOf(mActivity.getMainLooper()).idle();
    }

    // G1
    @Test
    public void launcherStartsAppActivityWithBridgesWired() throws Exception {
        assertSame(mActivity, AppActivity.getContext());
        assertSame(mActivity, MelleRelManager.getMelleRelManager().getActivity());

        // Callback 11 gets the CPU type; the expected value follows Process.is64Bit of the JVM
        // running the test, ARM64 when it is 64-bit.
        FtToolsManager.Is64Bit(11);
        String cpu = android.os.Process.is64Bit() ? "ARM64" : "OTHER";
        assertEquals(Collections.singletonList("11:{\"event\":\"getCpuType\",\"param\":\"" + cpu + "\"}"), luaCalls());
    }

    // G2
    @Test
    public void is64BitAnswersFromCacheAndNotWithoutCallback() throws Exception {
        // With callback id 0 nothing is sent to Lua.
        FtToolsManager.Is64Bit(0);
        assertTrue(luaCalls().isEmpty());
        // the first call filled the cache; a cached "not 64-bit" is what later calls send
        LuaShell.set(FtToolsManager.class, "is64", 0);
        FtToolsManager.Is64Bit(12);
        assertEquals(Collections.singletonList("12:{\"event\":\"getCpuType\",\"param\":\"OTHER\"}"), luaCalls());
    }

    // G3
    @Test
    public void batteryLevelIsTheLastBroadcastInPercent() throws Exception {
        // 30 of 50 and then 7 of 10: the reported level follows the last broadcast, 7 * 100 / 10 =
        // 70, not the 60 from the first.
        sendBattery(30, 50);
        sendBattery(7, 10);
        // getBatteryLevel takes no id, so callback 13 is registered beforehand with
        // lua_setCallBack.
        FtToolsManager.lua_setCallBack(13);
        FtToolsManager.getBatteryLevel();
        assertEquals(Collections.singletonList("13:{\"event\":\"getBatteryLevel\",\"param\":\"70\"}"), luaCalls());

        // a broadcast without a level keeps the last one
        mActivity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(mActivity.getMainLooper()).idle();
        assertEquals(70, BatteryBroadCastReceiver.batteryLevel);
    }

    // G4
    @Test
    public void gravityRegistersActivityAndSendsNegatedXY() throws Exception {
        SensorManager sm = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSm = shadowOf(sm);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        FtToolsManager.lua_setCallBack(14);
        // Started twice, yet one listener is expected: the second start does not register again.
        FtToolsManager.startGravityAnimate();
        FtToolsManager.startGravityAnimate();
        assertTrue(shadowSm.hasListener(mActivity, sensor));
        assertEquals(1, shadowSm.getListeners().size());

        // x 1.5 and y -2 are expected back negated as x -1.5 and y 2.
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {1.5f, -2f, 9.8f}).build());
        List<String> calls = luaCalls();
        assertEquals(1, calls.size());
        JSONObject event = new JSONObject(calls.get(0).substring("14:".length()));
        assertEquals("GravityRotationEvent", event.getString("event"));
        assertEquals(-1.5, event.getDouble("x"), 0);
        assertEquals(2.0, event.getDouble("y"), 0);

        FtToolsManager.stopGravityAnimate();
        // Stopping removes the activity's listener.
        assertFalse(shadowSm.hasListener(mActivity));
    }

    // G6
    @Test
    public void copyToClipboardPutsText() {
        FtToolsManager.copyToClipboard("invite code 42");
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // G7
    @Test
    public void crashPathCrashFileAndCrashFunc() throws Exception {
        FtToolsManager.setCrashLogPath("/data/crash/log.txt");
        assertEquals("/data/crash/log.txt", FtToolsManager.getCrashFilePath());

        // Without a callback set, saveCrashFile sends nothing to Lua.
        FtToolsManager.saveCrashFile("2026-12-17 10:00");
        assertTrue(luaCalls().isEmpty());
        FtToolsManager.lua_setCallBack(15);
        FtToolsManager.saveCrashFile("2026-12-17 10:01");
        assertEquals(Collections.singletonList("15:{\"event\":\"saveCrashFile\",\"param\":\"2026-12-17 10:01\"}"),
                Cocos2dxLuaJavaBridge.getCalls());

        // the test thread is the UI thread, so runOnUiThread throws right here
        assertThrows(NullPointerException.class, FtToolsManager::crashFunc);
    }

    // G9
    @Test
    public void lbUpdateBindsToMelleRelActivity() throws Exception {
        LBUpdateManager.lua_setCallBack(16);
        // _activity is private, so it is read by reflection; getInstance is expected to bind the
        // activity MelleRelManager holds.
        Field activity = LBUpdateManager.class.getDeclaredField("_activity");
        activity.setAccessible(true);
        assertSame(mActivity, activity.get(LBUpdateManager.getInstance()));

        JSONObject load = new JSONObject(LBUpdateManager.getInstance().getLoadData());
        assertEquals("LB_LOAD_EVENT", load.getString("event"));
        // Before any download each progress field is 0; the key is the message, so a failure names
        // the field.
        for (String key : Arrays.asList("type", "loadProgress", "downSize", "totalDownSize", "zipProgress")) {
            assertEquals(key, 0, load.getLong(key));
        }
    }
}
