/*
 * Reports the device OAID through the SDK's ResultCallBack, with an empty string meaning the ID is
 * unavailable. The first getInstance call probes whether the MyOAID class can be loaded and
 * records the answer in a static flag, so getOAID depends on getInstance having run first.
 */
package com.cybenia.base.tools.device;

import android.content.Context;

import com.cybenia.base.callback.ResultCallBack;
import com.cybenia.base.tools.device.oaid.MyOAID;

public class OaidSdkManager {

    private static OaidSdkManager instance;
    /**
     * Defaults to false, so getOAID reports an empty string until getInstance has done the class
     * probe.
     */
    static boolean hasOaidApi;

    public static OaidSdkManager getInstance() {
        if (instance == null) {
            instance = new OaidSdkManager();
            try {
                Class.forName("com.cybenia.base.tools.device.oaid.MyOAID");
                hasOaidApi = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                hasOaidApi = false;
            }
        }
        return instance;
    }


    public void getOAID(Context context, ResultCallBack callBack) {
        if (hasOaidApi) {
            // When the device does not support OAID, an empty string is reported as a success
            // rather than as an error.
            if (!MyOAID.isSupportOAID(context)) {
                callBack.onSuccess("");// 不支持OAID
                return;
            }
            // MyOAID's own callback type is adapted here, and its value is forwarded unchanged to
            // onSuccess.
            MyOAID.getOAID(context, new com.cybenia.base.tools.device.oaid.ResultCallBack() {
                @Override
                public void onResult(String oaid) {
                    callBack.onSuccess(oaid);// 成功获取OAID
                }
            });
        } else {
            callBack.onSuccess("");
        }
    }
}
