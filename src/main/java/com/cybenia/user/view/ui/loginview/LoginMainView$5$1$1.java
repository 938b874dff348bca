package com.cybenia.user.view.ui.loginview;

import com.cybenia.common.util.Utils;

/**
 * Shows a failed guest login's message on the UI thread (decompiler name).
 */
class LoginMainView$5$1$1 implements Runnable {
    final LoginResultCallback callback;
    final String msg;

    LoginMainView$5$1$1(LoginResultCallback callback, String msg) {
        this.callback = callback;
        this.msg = msg;
    }

    @Override
    public void run() {
        Utils.ToastUtil.show(callback.outer.activity, msg);
    }
}
