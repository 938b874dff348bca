/*
 * Handles the guest-login reply. After the progress dialog closes, a non-zero code posts a failure
 * toast to the UI thread, and a zero code goes through dealLoginOrRegisterResult with type 9. When
 * that returns true, the login listener gets success, and a bind-info request for the decrypted
 * user_id follows, answered by BindsInfoCallback.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Dialog;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResultCallback implements ApiCallBack {
    final LoginMainView.GuestLoginClickListener outer;
    final Dialog dialog;

    LoginResultCallback(LoginMainView.GuestLoginClickListener outer, Dialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    public void onFinish(String response) {
        this.dialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code") != 0) {
                String msg = jsonObject.optString("msg");
                this.outer.activity.runOnUiThread(new LoginMainView.GuestLoginFailureToast(this, msg));
                return;
            }
            if (this.outer.loginView.dealLoginOrRegisterResult(9, true, null, null, response, this.outer.listener)) {
                this.outer.loginView.getLoginListener().success();
                // BindsInfoCallback is given this object so it can reach outer.activity for its
                // UI-thread toasts.
                ApiClient.getInstance().bindsInfo(new JSONObject(ApiClient.getInstance().decryptResponseResult(response)).optString("user_id"), new BindsInfoCallback(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
