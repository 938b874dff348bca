// Stand-in for the platform framework's game parameters, com.mellerel.bcore.platform.internal.data.GameParams.
package com.mellerel.bcore.platform.internal.data;

import com.mellerel.framework.data.GameData;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game set about its player: account, server, role, level and balance.
 */
public class GameParams {
    private String mAccountId;
    private String mServerId;
    private String mServerName;
    private String mRoleId;
    private String mRoleName;
    private String mRoleLevel;
    private String mBalance;

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        mRoleLevel = roleLevel;
    }

    public String getBalance() {
        return mBalance;
    }

    public void setBalance(String balance) {
        mBalance = balance;
    }

    /**
     * The role part as the framework's GameData; the balance goes to its extra data under "balance"
     * when the game set one.
     */
    public GameData convert() {
        Map<String, String> data = new HashMap<>();
        if (mBalance != null) {
            data.put("balance", mBalance);
        }
        return new GameData(mRoleId, mRoleName, mRoleLevel, mServerId, mServerName, data);
    }
}
