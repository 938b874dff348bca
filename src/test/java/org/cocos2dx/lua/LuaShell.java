package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Starts the game shell in a Robolectric sandbox for the tests and GameStart. */
final class LuaShell {
    private LuaShell() {
    }

    /** Clears the shell's statics (a sandbox is reused across test classes) and the Lua calls. */
    static void reset() throws Exception {
        set(FtToolsManager.class, "is64", -1);
        set(FtToolsManager.class, "lua_CallBack", 0);
        set(LBUpdateManager.class, "_instance", null);
        set(LBUpdateManager.class, "lua_CallBack", 0);
        set(LaunchCameraManager.class, "_launchCameraManager", null);
        set(LaunchCameraManager.class, "launchFlag", false);
        set(LaunchCameraManager.class, "lua_CallBack", 0);
        set(MelleRelManager.class, "_instance", null);
        BatteryBroadCastReceiver.batteryLevel = 0;
        Cocos2dxLuaJavaBridge.clear();
    }

    /** The device: an accelerometer, then AppActivity started from the manifest's launcher intent. */
    static AppActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (!AppActivity.class.getName().equals(launcher.getComponent().getClassName())) {
            throw new IllegalStateException("the manifest's launcher is " + launcher.getComponent());
        }
        return (AppActivity) Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
    }

    /** Waits until the GL thread has run all the work posted to it so far. */
    static void waitGL(Cocos2dxActivity activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("GL thread stuck");
        }
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
