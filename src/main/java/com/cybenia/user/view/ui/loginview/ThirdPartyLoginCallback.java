/*
 * Handles the reply to a third-party login. It closes the progress dialog, logs the event and
 * reports the outcome to the login listener. A non-zero code shows the server's msg and reports
 * failure(0) on the UI thread. A zero code goes with this.type and the channel callback to
 * dealLoginOrRegisterResult, and success follows only when that returns true.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;

import com.cybenia.api.ApiCallBack;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;

import org.json.JSONException;
import org.json.JSONObject;

class ThirdPartyLoginCallback implements ApiCallBack {
    final Activity context;
    final Dialog dialog;
    final LoginMainView loginView;
    final int type;

    /**
     * type is the login type, passed unchanged to dealLoginOrRegisterResult.
     */
    ThirdPartyLoginCallback(LoginMainView loginMainView, Dialog dialog, Activity activity, int type) {
        this.loginView = loginMainView;
        this.dialog = dialog;
        this.context = activity;
        this.type = type;
    }

    public void onFinish(final String response) {
        this.dialog.dismiss();
        FLogger.d("第三方登录");
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code") != 0) {
                this.context.runOnUiThread(() -> {
                    Utils.ToastUtil.show(jsonObject.optString("msg"));
                    this.loginView.getLoginListener().failure(0);
                });
            } else if (this.loginView.dealLoginOrRegisterResult(this.type, true, null, null, response, this.loginView.getChannelCallback())) {
                // Unlike the failure paths, success is called on the thread that delivered the
                // reply, not posted to the UI thread.
                this.loginView.getLoginListener().success();
            }
        } catch (JSONException e) {
            // Malformed JSON is reported to the listener as a failure.
            e.printStackTrace();
            this.context.runOnUiThread(() -> this.loginView.getLoginListener().failure(0));
        }
    }
}
