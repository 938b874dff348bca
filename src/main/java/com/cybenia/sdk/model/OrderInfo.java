/*
 * Plain mutable holder with a getter and setter for each of its sixteen fields and no checks in
 * any of them. AldGameManger.pay hands one to GameSdkImpl, SDKCallback.onPayFinished gives one to
 * the game, and InnerOrderInfo keeps one; since InnerOrderInfo stores and returns the same
 * reference, a change made through either holder is seen by both.
 */
package com.cybenia.sdk.model;

/**
 * One purchase order: the game's, the platform's and the SDK's order ids, the product, the amount and the role.
 */
public class OrderInfo {
    /**
     * Every field is null, or 0.0 for amount, until its setter runs, and each setter stores
     * whatever it is given, null included.
     */
    private String aldOrderId;
    private String cpOrderId;
    private String producId;
    private String productDesc;
    private String channelProductId;
    private String channelProductName;
    /**
     * A double holds the amount as given, so a price like 0.1 + 0.2 is kept as 0.30000000000000004
     * with no rounding here.
     */
    private double amount;
    private String uid;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Levels are text here, as in RoleData, so no numeric range is enforced.
     */
    private String roleLevel;
    private String callbackURL;
    private String callbackInfo;
    private String ext;

    public String getAldOrderId() {
        return aldOrderId;
    }

    public void setAldOrderId(String aldOrderId) {
        this.aldOrderId = aldOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProducId() {
        return producId;
    }

    public void setProducId(String producId) {
        this.producId = producId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public String getChannelProductName() {
        return channelProductName;
    }

    public void setChannelProductName(String channelProductName) {
        this.channelProductName = channelProductName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // Lists eleven of the sixteen fields, leaving out productDesc, channelProductName,
        // serverName, roleLevel and callbackInfo; amount prints in Java's double form, e.g. 6 as
        // 6.0.
        return "OrderInfo{aldOrderId=" + aldOrderId + ", cpOrderId=" + cpOrderId + ", producId=" + producId
                + ", channelProductId=" + channelProductId + ", amount=" + amount + ", uid=" + uid
                + ", serverId=" + serverId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", callbackURL=" + callbackURL + ", ext=" + ext + "}";
    }
}
