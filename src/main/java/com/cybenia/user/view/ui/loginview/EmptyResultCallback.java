/*
 * Result callback tied to ForgetPasswordView.EmptyResultStep; its onResult ignores the ResultInfo
 * it receives.
 */
package com.cybenia.user.view.ui.loginview;

import com.cybenia.common.model.ResultInfo;
import com.cybenia.user.distribute.IResultInfoCallBack;

class EmptyResultCallback implements IResultInfoCallBack {
    final ForgetPasswordView.EmptyResultStep outer;

    EmptyResultCallback(ForgetPasswordView.EmptyResultStep outer) {
        this.outer = outer;
    }

    public void onResult(ResultInfo resultInfo) {
    }
}
