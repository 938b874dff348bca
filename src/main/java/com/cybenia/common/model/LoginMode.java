package com.cybenia.common.model;

/**
 * Login types as the SDK server numbers them: 1 account, 2 email, 3 Google, 4 Facebook, 9 guest.
 */
public class LoginMode {
    private static final int GOOGLE = 3;
    private static final int FACEBOOK = 4;

    private static class SingletonHolder {
        private static final LoginMode INSTANCE = new LoginMode();
    }

    public static LoginMode getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LoginMode() {
    }

    /**
     * Whether the type signs in through a third party (Google or Facebook).
     */
    public boolean isThirdLoginMode(int loginType) {
        return loginType == GOOGLE || loginType == FACEBOOK;
    }
}
