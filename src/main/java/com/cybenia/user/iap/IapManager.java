package com.cybenia.user.iap;

import android.content.Context;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.base.tools.futils.Logger;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.data.report.OrderReportManager;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.user.distribute.IResultInfoCallBack;

import org.json.JSONObject;

/**
 * Tells the SDK server of a Google Play purchase (补单 included). The server answers
 * {"code", "msg", "data"}; code 0 means it accepted the payment, after which the order is reported as
 * paid and the purchase may be consumed.
 */
public class IapManager {
    /**
     * gold is the order amount the purchase carried; the callback runs on the main thread.
     */
    public static void apiCurrentGoogleNotify(final String orderId, final String packageName, final String productId,
                                              final String gold, final String googleOrderId, final String purchaseToken,
                                              final IResultInfoCallBack callBack) {
        final Context context = GameSdkImpl.getInstance().mApplicationContext;
        ApiClient.getInstance().apiGoogleNotify(String.valueOf(AldUserData.getInstance().getUserId()), orderId, packageName,
                productId, gold, googleOrderId, purchaseToken, new ApiCallBack() {
            @Override
            public void onFinish(String response) {
                ResultInfo resultInfo = ApiClient.getInstance().toResultInfo(response);
                Logger.d("apiCurrentGoogleNotify " + orderId + " -> " + resultInfo);
                if (resultInfo.code == 0) {
                    OrderReportManager.getInstance().finishOrder(context, orderId, toJson(resultInfo.data));
                    OrderReportManager.getInstance().saveOrderInfo(orderId, googleOrderId, "google");
                    if (GameSdkImpl.getInstance().mActivity != null) {
                        OrderReportManager.getInstance().checkAndReportOrder(GameSdkImpl.getInstance().mActivity);
                    }
                }
                if (callBack != null) {
                    callBack.onResult(resultInfo);
                }
            }
        });
    }

    private static JSONObject toJson(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }
}
