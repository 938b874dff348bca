package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.cybenia.api.ApiClient;
import com.cybenia.common.distribute.IChannelCallback;
import com.cybenia.common.util.ui.DialogHelper;

/**
 * The login screen's guest button (decompiler name): a guest login whose answer LoginResultCallback
 * handles as type 9.
 */
class LoginMainView$5 implements View.OnClickListener {
    final LoginMainView loginView;
    final Activity activity;
    final IChannelCallback listener;

    LoginMainView$5(LoginMainView loginView, Activity activity, IChannelCallback listener) {
        this.loginView = loginView;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = DialogHelper.showProgress(activity, "", false);
        ApiClient.getInstance().guestLogin("", "", "", new LoginResultCallback(this, dialog));
    }
}
