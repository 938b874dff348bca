package com.cybenia.common.model;

/**
 * The SDK server's init data (ApiSpace.getInitData fills it): web pay base URL, silent-login switch,
 * game box entry.
 */
public class InitResultInfo {
    /** Base URL of the web pay page; "Wap/index?lang=" is appended. */
    public String webPay = "";
    /** With no saved user name, auto login falls back to a guest login when this is on. */
    public boolean silentLogin;
    /** 0 hides the game box entry of the account binding screen. */
    public int game_box;
    public String game_box_url = "";

    private static class SingletonHolder {
        private static final InitResultInfo INSTANCE = new InitResultInfo();
    }

    public static InitResultInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private InitResultInfo() {
    }
}
