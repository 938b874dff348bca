/*
 * Handles an order-create response: on code 0 it fills the order from the data payload, registers
 * it with InnerOrderInfo and starts channel payment with the stored ext; any other code or a JSON
 * failure shows or logs the error and reports a failed payment with a null order.
 */
package com.cybenia.sdk;

import android.text.TextUtils;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.sdk.model.InnerOrderInfo;
import com.cybenia.sdk.model.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

class OrderCreateCallBack implements ApiCallBack {
    final GameSdkImpl sdk;
    final OrderInfo info;
    final Object ext;

    OrderCreateCallBack(GameSdkImpl sdk, OrderInfo info, Object ext) {
        this.sdk = sdk;
        this.info = info;
        this.ext = ext;
    }

    @Override
    public void onFinish(String result) {
        FLogger.d("showPayView：" + result);
        try {
            JSONObject resultJson = new JSONObject(result);
            if (resultJson.optInt("code") == 0) {
                String dataText = resultJson.optString("data");
                JSONObject rawData = new JSONObject(dataText);
                // A non-empty d field marks an encrypted payload, which is replaced by the
                // decrypted result; a missing data field gives an empty string, which fails to
                // parse and ends in the failure callback.
                if (!TextUtils.isEmpty(rawData.optString("d"))) {
                    dataText = ApiClient.getInstance().decryptResponseResult(result);
                }
                JSONObject dataJsonObject = new JSONObject(dataText);
                info.setAldOrderId(dataJsonObject.optString("order_id"));
                info.setChannelProductId(dataJsonObject.optString("channel_product_id"));
                info.setAmount(Double.parseDouble(dataJsonObject.optString("amount_pay")));
                InnerOrderInfo.getInstance().setOrderInfo(info);
                if (dataJsonObject.has("ext")) {
                    info.setExt(dataJsonObject.optString("ext"));
                }
                sdk.mImpl.pay(sdk.mActivity, info, ext.toString());

            } else {
                Utils.ToastUtil.show(sdk.mActivity, resultJson.optString("msg"));
                sdk.mSdkCallback.onPayFinished(false, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sdk.mSdkCallback.onPayFinished(false, null);
        }
    }
}
