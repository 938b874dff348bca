/*
 * Lazily built process-wide singleton for runtime state; its public isLogin field starts false and
 * any caller can set it.
 */
package com.cybenia.sdk;

/**
 * SDK 运行期临时数据
 */
public class AldTempData {
    /** 是否正在登录 */
    public boolean isLogin;

    private static class SingletonHolder {
        private static final AldTempData INSTANCE = new AldTempData();
    }

    public static AldTempData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AldTempData() {
    }
}
