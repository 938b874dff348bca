/*
 * Sends the device activation request on each sdkActive call until the server answers once with
 * code 0. That answer is then recorded in a boolean preference, so later calls return without
 * sending a request. getInstance must first be called with an activity, to set the context that
 * sdkActive reads.
 */
package com.cybenia.common.module.activate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备激活上报：每台设备只在服务器确认一次
 */
public class DeviceActivateSdkManager {
    private static final String SP_ACTIVATED = "ald_device_activated";
    private static final DeviceActivateSdkManager INSTANCE = new DeviceActivateSdkManager();
    private Context mContext;

    private DeviceActivateSdkManager() {
    }

    public static DeviceActivateSdkManager getInstance(Activity activity) {
        // Each call overwrites the shared context; keeping the application context avoids holding
        // on to the activity.
        INSTANCE.mContext = activity.getApplicationContext();
        return INSTANCE;
    }

    public void sdkActive() {
        final Context context = mContext;
        if (Utils.SpUtils.getBooleanValue(context, SP_ACTIVATED)) {
            return;
        }
        ApiClient.getInstance().apiDeviceActive(new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                FLogger.d("设备激活返回：" + result);
                try {
                    // optInt reads a missing code as 0, so a JSON answer that lacks a code also
                    // marks the device as activated.
                    if (!TextUtils.isEmpty(result) && new JSONObject(result).optInt("code") == 0) {
                        Utils.SpUtils.setBooleanValue(context, SP_ACTIVATED, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
