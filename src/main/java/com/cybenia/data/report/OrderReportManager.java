package com.cybenia.data.report;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybenia.base.tools.futils.Logger;
import com.cybenia.common.MainModule;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.model.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the orders created on this device until their payment is reported (补报). Each order is one
 * JSON record in its own preferences file, so it outlives a restart. An order becomes finished when
 * the server accepts its payment ({@link #finishOrder}); checkAndReportOrder reports every finished
 * order it still holds as SDK_PAY_FINISH and then forgets it. Unfinished orders beyond
 * {@link #MAX_ORDERS} are dropped, oldest first.
 */
public class OrderReportManager {
    private static final String SP_NAME = "ald_order_report";
    private static final int MAX_ORDERS = 20;
    private Context mContext;
    private String mCurrentOrderId;

    private static class SingletonHolder {
        private static final OrderReportManager INSTANCE = new OrderReportManager();
    }

    public static OrderReportManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private OrderReportManager() {
    }

    /**
     * The order now being paid; it is held from here on, and a payment that names no order is its.
     */
    public void setCurrentOrder(Activity activity, String orderId) {
        mContext = activity.getApplicationContext();
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        mCurrentOrderId = orderId;
        write(orderId, read(orderId));
    }

    public void saveFullOrderInfo(OrderInfo info) {
        if (mContext == null || info == null || TextUtils.isEmpty(info.getAldOrderId())) {
            return;
        }
        JSONObject record = read(info.getAldOrderId());
        put(record, "cp_order_id", info.getCpOrderId());
        put(record, "product_id", info.getProducId());
        put(record, "channel_product_id", info.getChannelProductId());
        put(record, "amount", info.getAmount());
        put(record, "uid", info.getUid());
        put(record, "ext", info.getExt());
        write(info.getAldOrderId(), record);
    }

    /**
     * Notes which channel pays the order and its order id there (null when the channel gives none).
     */
    public void saveOrderInfo(String orderId, String channelOrderId, String channel) {
        if (mContext == null || TextUtils.isEmpty(orderId)) {
            return;
        }
        JSONObject record = read(orderId);
        if (channelOrderId != null) {
            put(record, "channel_order_id", channelOrderId);
        }
        put(record, "channel", channel);
        write(orderId, record);
    }

    /**
     * The server accepted the order's payment; payData is its answer (amount_usd, amount_real,
     * currency), the kept order filling what it lacks.
     */
    public void finishOrder(Context context, String orderId, JSONObject payData) {
        mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(orderId)) {
            orderId = mCurrentOrderId;
        }
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        JSONObject record = read(orderId);
        String amount = record.has("amount") ? record.optString("amount") : "";
        String currency = "USD";
        try {
            if (!TextUtils.isEmpty(record.optString("ext"))) {
                currency = new JSONObject(record.optString("ext")).optString("currency", currency);
            }
        } catch (JSONException e) {
            Logger.e("OrderReportManager ext of " + orderId + " is not JSON");
        }
        JSONObject data = payData != null ? payData : new JSONObject();
        put(record, "amountUsd", data.optString("amount_usd", amount));
        put(record, "amountReal", data.optString("amount_real", amount));
        put(record, "currency", data.optString("currency", currency));
        put(record, "finished", true);
        write(orderId, record);
    }

    /**
     * Reports each finished order still held, then forgets it.
     */
    public void checkAndReportOrder(Activity activity) {
        mContext = activity.getApplicationContext();
        for (Map.Entry<String, ?> entry : sp().getAll().entrySet()) {
            JSONObject record = read(entry.getKey());
            if (!record.optBoolean("finished")) {
                continue;
            }
            JSONObject report = new JSONObject();
            put(report, "amountUsd", record.optString("amountUsd"));
            put(report, "amountReal", record.optString("amountReal"));
            put(report, "currency", record.optString("currency"));
            put(report, "ald_orderid", entry.getKey());
            Logger.d("OrderReportManager report " + report);
            MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.SDK_PAY_FINISH, report);
            sp().edit().remove(entry.getKey()).apply();
        }
    }

    private SharedPreferences sp() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private JSONObject read(String orderId) {
        String text = sp().getString(orderId, null);
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                Logger.e("OrderReportManager record of " + orderId + " unreadable: " + text);
            }
        }
        JSONObject record = new JSONObject();
        put(record, "time", System.currentTimeMillis());
        return record;
    }

    private void write(String orderId, JSONObject record) {
        SharedPreferences.Editor editor = sp().edit().putString(orderId, record.toString());
        Map<String, ?> all = sp().getAll();
        if (!all.containsKey(orderId) && all.size() > MAX_ORDERS) {
            String oldest = null;
            long oldestTime = Long.MAX_VALUE;
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                JSONObject other = read(entry.getKey());
                if (!other.optBoolean("finished") && other.optLong("time") < oldestTime) {
                    oldest = entry.getKey();
                    oldestTime = other.optLong("time");
                }
            }
            if (oldest != null) {
                editor.remove(oldest);
            }
        }
        editor.apply();
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            Logger.e("OrderReportManager " + key + ": " + e);
        }
    }
}
