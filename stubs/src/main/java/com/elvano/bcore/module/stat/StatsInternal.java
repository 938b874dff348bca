// Stand-in for the platform core's stats module, com.elvano.bcore.module.stat.StatsInternal.
package com.elvano.bcore.module.stat;

import android.util.Log;

import org.json.JSONObject;

/**
 * Reports one stats event with the player's stats data. Here the report is logged.
 */
public class StatsInternal {
    private static final StatsInternal INSTANCE = new StatsInternal();

    public static StatsInternal getInstance() {
        return INSTANCE;
    }

    public void report(String module, String action, String detail, JSONObject statsData) {
        Log.i("StatsInternal", module + " | " + action + " | " + detail + " | " + statsData);
    }
}
