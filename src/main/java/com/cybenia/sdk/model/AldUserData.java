/*
 * Eager singleton built at class load; getInstance always returns that one object, so every setter
 * call changes the user record every reader sees. Fields start null, and openType 0, until set,
 * and setters accept any value.
 */
package com.cybenia.sdk.model;

/**
 * The logged-in SDK user; filled when a login succeeds.
 */
public class AldUserData {
    /**
     * No constructor is declared, so the default public one also allows separate instances beside
     * this shared one.
     */
    private static final AldUserData INSTANCE = new AldUserData();

    private String userId;
    private String userName;
    private int openType;
    private String sign;
    private String timestamp;
    private String channel;

    public static AldUserData getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order, with unset ones shown as "null" and openType
        // as 0.
        return "AldUserData{userId=" + userId + ", userName=" + userName + ", openType=" + openType
                + ", sign=" + sign + ", timestamp=" + timestamp + ", channel=" + channel + "}";
    }
}
