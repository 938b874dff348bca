/*
 * Forwards a channel's init, login, logout and exit results to the game's SDKCallback. Each result
 * is posted through the activity's runOnUiThread, so the game gets it on the UI thread whatever
 * thread the channel reports from. A successful init also sends SDK_INITIALIZATION_COMPLETE
 * through the data report module before the game is told.
 */
package com.cybenia.common.distribute.impl;

import android.app.Activity;

import com.cybenia.common.MainModule;
import com.cybenia.common.distribute.IChannel;
import com.cybenia.common.distribute.IChannelCallback;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.model.AldUserData;

/**
 * Hands the channel's results to the game's SDKCallback, on the UI thread.
 */
public class ChannelCallbackImpl implements IChannelCallback {
    private final Activity mActivity;
    private final AldGameManger.SDKCallback mSdkCallback;
    private final IChannel mChannel;

    public ChannelCallbackImpl(Activity activity, AldGameManger.SDKCallback sdkCallback, IChannel channel) {
        mActivity = activity;
        mSdkCallback = sdkCallback;
        mChannel = channel;
    }

    @Override
    public void onInitFinished(final boolean success) {
        FLogger.d("渠道 " + mChannel.getPlatformName() + " 初始化结果：" + success);
        // This report runs on the caller's thread, ahead of the UI post; a failed init reports
        // nothing.
        if (success && MainModule.getInstance().getDataReportModule() != null) {
            MainModule.getInstance().getDataReportModule().notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_INITIALIZATION_COMPLETE, null);
        }
        mActivity.runOnUiThread(() -> mSdkCallback.onInitFinished(success));
    }

    @Override
    public void onLoginFinished(final boolean success, final AldUserData userData) {
        FLogger.d("渠道 " + mChannel.getPlatformName() + " 登录结果：" + success);
        mActivity.runOnUiThread(() -> mSdkCallback.onLoginFinished(success, userData));
    }

    @Override
    public void onLogout() {
        // The method reference binds mSdkCallback now; onLogout itself runs later on the UI
        // thread.
        mActivity.runOnUiThread(mSdkCallback::onLogout);
    }

    @Override
    public void onExit(final boolean exit) {
        mActivity.runOnUiThread(() -> mSdkCallback.onExit(exit));
    }
}
