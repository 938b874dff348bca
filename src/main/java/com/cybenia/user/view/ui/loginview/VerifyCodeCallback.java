/*
 * Handles the reply to ForgetPasswordView.verifyCode for the code-verify step. An empty reply is
 * ignored, and a non-zero code shows the server's msg as a toast. Code 0 stops the resend
 * countdown and hides the verification block.
 */
package com.cybenia.user.view.ui.loginview;

import android.text.TextUtils;
import android.view.View;

import com.cybenia.api.ApiCallBack;
import com.cybenia.common.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeCallback implements ApiCallBack {
    final ForgetPasswordView.VerifyCodeStep outer;

    VerifyCodeCallback(ForgetPasswordView.VerifyCodeStep outer) {
        this.outer = outer;
    }

    public void onFinish(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("code") != 0) {
                    Utils.ToastUtil.show(this.outer.view.mActivity, jsonObject.optString("msg"));
                    return;
                }
                // Cancelling the timer means its onFinish never runs, so the send button keeps its
                // last countdown label and the email field stays unfocusable.
                this.outer.view.onDestroy();
                // GONE, so the verification block no longer takes any layout space.
                this.outer.view.verifyCodeView.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
