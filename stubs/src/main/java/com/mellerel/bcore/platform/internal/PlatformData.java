// Stand-in for the platform framework's data holder, com.mellerel.bcore.platform.internal.PlatformData.
package com.mellerel.bcore.platform.internal;

import com.mellerel.bcore.platform.internal.data.GameParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the game parameters the game set last, and the stats data made from them.
 */
public class PlatformData {
    private static final PlatformData INSTANCE = new PlatformData();

    private GameParams mGameParams = new GameParams();

    public static PlatformData getInstance() {
        return INSTANCE;
    }

    public GameParams getGameData() {
        return mGameParams;
    }

    public void setGameData(GameParams gameParams) {
        mGameParams = gameParams;
    }

    /**
     * What stats reports carry: account, server, role, level and balance as the game set them.
     */
    public JSONObject getStatsData() {
        JSONObject stats = new JSONObject();
        try {
            stats.put("account_id", mGameParams.getAccountId());
            stats.put("server_id", mGameParams.getServerId());
            stats.put("role_id", mGameParams.getRoleId());
            stats.put("role_level", mGameParams.getRoleLevel());
            stats.put("balance", mGameParams.getBalance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stats;
    }
}
