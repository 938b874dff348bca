/*
 * Handles the server reply to a bind-list request from the login screen. It always closes the
 * progress dialog first. A non-zero code shows the server's msg as a toast on the UI thread.
 * Otherwise it decrypts the reply and reads its bind_arr array as JSON text.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class BindArrCallback implements ApiCallBack {
    final Activity context;
    final Dialog dialog;
    final LoginMainView loginView;

    BindArrCallback(LoginMainView loginMainView, Dialog dialog, Activity activity) {
        this.loginView = loginMainView;
        this.dialog = dialog;
        this.context = activity;
    }

    public void onFinish(final String response) {
        // The dialog is closed before parsing, so it also closes when the reply cannot be parsed.
        this.dialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code") != 0) {
                this.context.runOnUiThread(() -> Utils.ToastUtil.show(jsonObject.optString("msg")));
                return;
            }
            // getJSONArray throws JSONException when the decrypted body has no bind_arr, and the
            // catch below only prints it.
            new JSONObject(ApiClient.getInstance().decryptResponseResult(response)).getJSONArray("bind_arr").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
