package com.cybenia.api;

import com.cybenia.base.tools.futils.Logger;
import com.cybenia.sdk.GameSdkImpl;

import org.json.JSONObject;

/**
 * Handed to the pay extend module's pay: the module tells here how the payment of payInfo ended,
 * and the game hears it with the order being paid.
 */
public class ApiNotify {

    public void onPayFinished(boolean success, JSONObject payInfo) {
        Logger.d("ApiNotify onPayFinished " + success + " " + payInfo);
        GameSdkImpl sdk = GameSdkImpl.getInstance();
        if (sdk.mSdkCallback != null) {
            sdk.mSdkCallback.onPayFinished(success, sdk.mOrderInfo);
        }
    }
}
