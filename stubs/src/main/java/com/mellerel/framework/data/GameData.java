// Stand-in for the platform framework's role data, com.mellerel.framework.data.GameData.
package com.mellerel.framework.data;

import java.util.Map;

public class GameData {
    private final String mRoleId;
    private final String mRoleName;
    private final String mRoleLevel;
    private final String mServerId;
    private final String mServerName;
    private final Map<String, String> mData;

    public GameData(String roleId, String roleName, String roleLevel, String serverId, String serverName, Map<String, String> data) {
        mRoleId = roleId;
        mRoleName = roleName;
        mRoleLevel = roleLevel;
        mServerId = serverId;
        mServerName = serverName;
        mData = data;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getServerName() {
        return mServerName;
    }

    /**
     * The extra value under key, or def when the game set none.
     */
    public String getData(String key, String def) {
        String value = mData.get(key);
        return value == null ? def : value;
    }
}
