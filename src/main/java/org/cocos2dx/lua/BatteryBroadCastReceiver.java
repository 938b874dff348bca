/*
 * Stores the battery level in percent from each battery broadcast.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level, in percent, from the last battery broadcast.
 */
public class BatteryBroadCastReceiver extends BroadcastReceiver {
    /**
     * Static so any code can read it; it stays 0 until the first broadcast arrives.
     */
    public static int batteryLevel = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            // Integer division floors the result: level 45 with scale 50 gives 90, and level 1
            // with scale 3 gives 33.
            batteryLevel = level * 100 / scale;
        }
    }
}
