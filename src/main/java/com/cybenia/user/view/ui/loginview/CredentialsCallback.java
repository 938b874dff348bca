/*
 * Handles the reply to a forgot-password request sent from ForgetPasswordView. It closes the
 * progress dialog, ignores an empty reply and shows the server's msg as a toast. On code 0 it also
 * hands the email and code typed in the view to objCallBack as a two-element String array.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.cybenia.api.ApiCallBack;
import com.cybenia.common.callback.ObjCallBack;
import com.cybenia.common.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class CredentialsCallback implements ApiCallBack {
    final Dialog dialog;
    final ForgetPasswordView view;
    final Activity context;
    final ObjCallBack objCallBack;

    CredentialsCallback(ForgetPasswordView view, Dialog dialog, Activity activity, ObjCallBack objCallBack) {
        this.view = view;
        this.dialog = dialog;
        this.context = activity;
        this.objCallBack = objCallBack;
    }

    public void onFinish(String response) {
        this.dialog.dismiss();
        // A null or empty reply skips all parsing, so no toast appears and objCallBack is not
        // called, though the dialog is already closed.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("code") != 0) {
                    Utils.ToastUtil.show(this.context, jsonObject.optString("msg"));
                    return;
                }
                Utils.ToastUtil.show(this.context, jsonObject.optString("msg"));
                // The fields are read when the reply arrives, so whatever the user typed while the
                // request was pending is what gets passed on, in the order email then code.
                this.objCallBack.onFinish(new String[]{this.view.forgetEmail.getText().toString(), this.view.forgetCode.getText().toString()});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
