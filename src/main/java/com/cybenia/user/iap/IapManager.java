package com.cybenia.user.iap;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cybenia.base.tools.futils.Logger;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.base.tools.thread.ThreadManager;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.data.report.OrderReportManager;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.user.distribute.IResultInfoCallBack;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Tells the SDK server of a Google Play purchase (补单 included). The server answers
 * {"code", "msg", "data"}; code 0 means it accepted the payment, after which the order is reported as
 * paid and the purchase may be consumed.
 */
public class IapManager {
    private static final String GOOGLE_NOTIFY_PATH = "pay/googleNotify";

    /**
     * gold is the order amount the purchase carried; the callback runs on the main thread.
     */
    public static void apiCurrentGoogleNotify(final String orderId, final String packageName, final String productId,
                                              final String gold, final String googleOrderId, final String purchaseToken,
                                              final IResultInfoCallBack callBack) {
        final Context context = GameSdkImpl.getInstance().mApplicationContext;
        final String body = new Uri.Builder()
                .appendQueryParameter("game_id", ConfigINIUtil.getConfigValue(context, ConfigKey.GAME_GAMEID, ""))
                .appendQueryParameter("user_id", String.valueOf(AldUserData.getInstance().getUserId()))
                .appendQueryParameter("order_id", text(orderId))
                .appendQueryParameter("package_name", text(packageName))
                .appendQueryParameter("product_id", text(productId))
                .appendQueryParameter("gold", text(gold))
                .appendQueryParameter("google_order_id", text(googleOrderId))
                .appendQueryParameter("purchase_token", text(purchaseToken))
                .build().getEncodedQuery();
        final String url = ConfigINIUtil.getConfigValue(context, ConfigKey.SDK_URL, "") + GOOGLE_NOTIFY_PATH;
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ResultInfo resultInfo = post(url, body);
                Logger.d("apiCurrentGoogleNotify " + orderId + " -> " + resultInfo);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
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
        });
    }

    private static ResultInfo post(String url, String body) {
        ResultInfo resultInfo = new ResultInfo();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                }
            }
            JSONObject answer = new JSONObject(text.toString("UTF-8"));
            resultInfo.code = answer.optInt("code", -1);
            resultInfo.msg = answer.optString("msg");
            resultInfo.data = answer.optString("data");
        } catch (Exception e) {
            resultInfo.code = -1;
            resultInfo.msg = String.valueOf(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resultInfo;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static JSONObject toJson(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }
}
