/*
 * Launcher activity that hands itself to the Lua-side managers at creation and forwards events to
 * them. Accelerometer readings go to FtToolsManager and activity results go to
 * LaunchCameraManager. A battery receiver is registered in onCreate and unregistered in onDestroy.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity. It wires the Lua bridges to itself: FtToolsManager (sensor,
 * clipboard, web page), LaunchCameraManager (image picker), MelleRelManager (LBUpdateManager) and
 * the battery level.
 */
public class AppActivity extends Cocos2dxActivity implements SensorEventListener {
    private BatteryBroadCastReceiver mBatteryReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MelleRelManager.getMelleRelManager().setActivity(this);
        FtToolsManager.setActivity(this);
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Passes the default accelerometer, which may be null on devices without one.
        FtToolsManager.initSensor(sensorManager, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        LaunchCameraManager.getLaunchCameraManager().setActivity(this);
        mBatteryReceiver = new BatteryBroadCastReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level as soon as it
        // is registered.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the image picker, whatever the request code.
        LaunchCameraManager.getLaunchCameraManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // x, y and z acceleration, in that order.
        FtToolsManager.sensorChange(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registration before the activity is torn down.
        unregisterReceiver(mBatteryReceiver);
        super.onDestroy();
    }
}
