/*
 * Handles the reply to an account-deletion request made through a DeleteAccountDialogHandler. On
 * code 0 it dismisses the handler's tips dialog and toasts the localized success string; otherwise
 * it toasts the server's msg when one is present.
 */
package com.cybenia.user.view.ui.loginview;

import com.cybenia.api.ApiCallBack;
import com.cybenia.common.util.Utils;
import com.cybenia.sdk.GameSdkImpl;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteAccountCallback implements ApiCallBack {

    final DeleteAccountDialogHandler holder;

    DeleteAccountCallback(DeleteAccountDialogHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onFinish(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing code reads as 0 through optInt, so it is treated as success.
            if (jsonObject.optInt("code") == 0) {
                holder.tipsDialog.dismiss();
                String res = holder.listener.activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_account_delete_success"));
                Utils.ToastUtil.show(holder.listener.activity, res);//注销成功
            } else {
                // A null or absent msg becomes empty, and an empty message shows no toast.
                String msg = jsonObject.isNull("msg") ? "" : jsonObject.optString("msg");
                if (!msg.equals("")) {
                    Utils.ToastUtil.show(holder.listener.activity, msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
