// Stand-in for the RuStore pay extend module (the SDK's optional pay module on RuStore Pay): it takes each
// order and, as no payment can be made here, answers unpaid.
package com.cybenia.modules.payextend;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cybenia.api.ApiNotify;
import com.cybenia.base.tools.futils.Logger;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RuStorePayModule {
    /** Each order it was asked to pay (order_id, channel_product_id, amount_pay, user_id), kept for the run to show. */
    public final List<JSONObject> payRequests = new CopyOnWriteArrayList<>();
    private String mConsoleId;

    public void init(Activity activity) {
        mConsoleId = ConfigINIUtil.getConfigValue(activity, ConfigKey.RUSTORE_CONSOLEID, "");
        Logger.d("RuStorePayModule init consoleId=" + mConsoleId);
    }

    public void pay(Activity activity, final JSONObject payInfo, final ApiNotify notify) {
        payRequests.add(payInfo);
        String missing = TextUtils.isEmpty(mConsoleId) ? "console id" : TextUtils.isEmpty(payInfo.optString("order_id")) ? "order_id"
                : TextUtils.isEmpty(payInfo.optString("channel_product_id")) ? "channel_product_id" : null;
        Logger.d("RuStorePayModule pay " + payInfo + (missing != null ? ", no " + missing : ", not paid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notify.onPayFinished(false, payInfo);
            }
        });
    }
}
