/*
 * Handles the server reply to an auto-login request. A nonzero code shows the server's msg as a
 * toast on the listener's activity; otherwise the result is decrypted through ApiClient and its
 * bind_arr array is read.
 */
package com.cybenia.user.view.ui.loginview;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AutoLoginCallback implements ApiCallBack {

    final AutoLoginListener listener;

    AutoLoginCallback(AutoLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            // optInt returns 0 when code is absent, so a reply without code counts as success.
            if (responseObject.optInt("code") != 0) {
                // The toast is posted through runOnUiThread so it is shown on the activity's UI
                // thread.
                listener.activity.runOnUiThread(()-> Utils.ToastUtil.show(listener.activity, responseObject.optString("msg")));
                return;
            }
            String responseResult = ApiClient.getInstance().decryptResponseResult(response);
            JSONObject resultObject = new JSONObject(responseResult);
            // getJSONArray throws JSONException when bind_arr is missing or not an array, which
            // lands in the catch below with nothing shown.
            JSONArray jsonArray = resultObject.getJSONArray("bind_arr");

            if (jsonArray.toString().contains(String.valueOf(3))
                    && jsonArray.toString().contains(String.valueOf(4))) {
                jsonArray.toString().contains(String.valueOf(2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
