// Stand-in for the platform framework's result channel to the game, com.mellerel.bcore.platform.PlatformCallback.
package com.mellerel.bcore.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the plug-in's results to the game. Here each result is printed and kept, one line each,
 * in the form "name: arg1, arg2".
 */
public class PlatformCallback {
    private static final PlatformCallback INSTANCE = new PlatformCallback();

    private final List<String> mResults = new ArrayList<>();

    public static PlatformCallback getInstance() {
        return INSTANCE;
    }

    public void initResult(String msg, int code) {
        keep("initResult: " + msg + ", " + code);
    }

    public void loginResult(String msg, int code) {
        keep("loginResult: " + msg + ", " + code);
    }

    public void logoutResult(String msg, int code, int type) {
        keep("logoutResult: " + msg + ", " + code + ", " + type);
    }

    public void exitResult(String msg, int code) {
        keep("exitResult: " + msg + ", " + code);
    }

    public void payResult(String msg, int code) {
        keep("payResult: " + msg + ", " + code);
    }

    public void orderIdResult(String orderId) {
        keep("orderIdResult: " + orderId);
    }

    /**
     * The results so far, oldest first (a copy).
     */
    public synchronized List<String> getResults() {
        return new ArrayList<>(mResults);
    }

    public synchronized void clear() {
        mResults.clear();
    }

    private synchronized void keep(String line) {
        System.out.println("PlatformCallback " + line);
        mResults.add(line);
    }
}
