/*
 * A lazily created singleton holding the game activity.
 */
package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Shell-side access to the running game activity.
 */
public class MelleRelManager {
    private static MelleRelManager _instance;
    private Cocos2dxActivity _activity;

    public static MelleRelManager getMelleRelManager() {
        // Created on the first call.
        if (_instance == null) {
            _instance = new MelleRelManager();
        }
        return _instance;
    }

    public void setActivity(Cocos2dxActivity activity) {
        _activity = activity;
    }

    public Cocos2dxActivity getActivity() {
        // Null until AppActivity.onCreate calls setActivity.
        return _activity;
    }
}
