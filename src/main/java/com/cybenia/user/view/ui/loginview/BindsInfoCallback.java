/*
 * Handles the bind-info reply that LoginResultCallback requests after a guest login. A non-zero
 * code is shown as a toast on the UI thread through that callback's activity. On code 0, the
 * decrypted bind_arr is checked as text for the values 3, 4 and 2.
 */
package com.cybenia.user.view.ui.loginview;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class BindsInfoCallback implements ApiCallBack {
    final LoginResultCallback loginCallback;

    BindsInfoCallback(LoginResultCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void onFinish(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code") != 0) {
                this.loginCallback.outer.activity.runOnUiThread(() -> Utils.ToastUtil.show(jsonObject.optString("msg")));
                return;
            }
            String bindArr = new JSONObject(ApiClient.getInstance().decryptResponseResult(response)).getJSONArray("bind_arr").toString();
            // The checks search the array's JSON text, so "[13,4]" also counts as containing 3.
            if (bindArr.contains(String.valueOf(3)) && bindArr.contains(String.valueOf(4))) {
                boolean contains = bindArr.contains(String.valueOf(2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
