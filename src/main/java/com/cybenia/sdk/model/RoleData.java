/*
 * Mutable holder for the role that AldGameManger passes on for role creation, login and level-up;
 * all eight fields are Strings, levels and balance included, and start null.
 */
package com.cybenia.sdk.model;

/**
 * The game role reported on create, login and level-up.
 */
public class RoleData {
    private String uid;
    private String roleId;
    private String roleName;
    /**
     * Being text, levels compare as strings unless parsed, so "10" sorts before "9".
     */
    private String roleLevel;
    private String vipLevel;
    private String serverId;
    private String serverName;
    /**
     * The balance is stored as text with no parsing or rounding here.
     */
    private String balance;

    public String getUid() {
        return uid;
    }

    /**
     * Setters keep whatever they get, null included, with no checks.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
