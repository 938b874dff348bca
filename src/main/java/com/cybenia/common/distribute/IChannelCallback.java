package com.cybenia.common.distribute;

import com.cybenia.sdk.model.AldUserData;

/**
 * Results a channel reports back to the SDK (ChannelCallbackImpl hands them to the game).
 */
public interface IChannelCallback {

    void onInitFinished(boolean success);

    void onLoginFinished(boolean success, AldUserData userData);

    void onLogout();

    void onExit(boolean exit);
}
