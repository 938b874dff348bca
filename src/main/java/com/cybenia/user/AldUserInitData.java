/*
 * Lazily created singleton that holds the shared current Session, which startup, login and logout
 * code read and replace.
 */
package com.cybenia.user;

/**
 * 用户模块数据：当前会话
 */
public class AldUserInitData {
    /** 当前会话，未登录过时为 null */
    public Session mSession;

    private static class SingletonHolder {
        private static final AldUserInitData INSTANCE = new AldUserInitData();
    }

    public static AldUserInitData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AldUserInitData() {
    }
}
