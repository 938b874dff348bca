/*
 * Receives AutoLoginUtil's outcome for a login started by AldUserSDK. On success it clears the
 * in-progress flag, gives the game the filled AldUserData, then requests the binding list with the
 * current session id. On failure it opens LoginMainView with the same channel callback.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;

import com.cybenia.api.ApiClient;
import com.cybenia.common.distribute.IChannelCallback;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.utils.AutoLoginUtil;

/**
 * AldUserSDK 的自动登录结果：成功时告诉游戏并查询绑定列表
 */
public class AutoLoginListener implements AutoLoginUtil.AutoLoginCallback {
    final Activity activity;
    final IChannelCallback callback;

    public AutoLoginListener(Activity activity, IChannelCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onLoginSuccess() {
        AldTempData.getInstance().isLogin = false;
        callback.onLoginFinished(true, AldUserData.getInstance());
        // Reads mSession, so it relies on a session having been set by the time success is
        // reported.
        ApiClient.getInstance().bindsInfo(String.valueOf(AldUserInitData.getInstance().mSession.sessionId),
                new AutoLoginCallback(this));
    }

    @Override
    public void onLoginFail(int failCode) {
        FLogger.d("AutoLoginListener 自动登录失败：" + failCode);
        // 没有会话或自动登录失败：显示登录界面
        new LoginMainView(activity, callback).show();
    }
}
