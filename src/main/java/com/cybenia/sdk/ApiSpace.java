/*
 * Each getInitData call makes one ApiClient request; success fills the shared InitResultInfo and
 * calls IBack, and anything else reports onInitFinished(false) to GameSdkImpl's mSdkCallback.
 */
package com.cybenia.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.callback.IBack;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.util.futils.FLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器取 SDK 初始化数据，存入 InitResultInfo 后回调（ApiClient 在主线程回调）；取不到时告诉游戏初始化失败
 */
public class ApiSpace {

    private static class SingletonHolder {
        private static final ApiSpace INSTANCE = new ApiSpace();
    }

    public static ApiSpace getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ApiSpace() {
    }

    public void getInitData(final Activity activity, final IBack back) {
        ApiClient.getInstance().apiInitData(new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                FLogger.d("初始化数据返回：" + result);
                // 没有返回（网络不通）时 result 为空
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // optInt gives 0 when code is absent, so a response with no code key
                        // counts as success.
                        if (json.optInt("code") == 0) {
                            // The fields come from the decrypted form of the same result string,
                            // not from the outer object parsed above.
                            JSONObject data = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                            InitResultInfo info = InitResultInfo.getInstance();
                            info.webPay = data.optString("web_pay");
                            // Only the value 1 turns silent login on; a missing key reads as 0 and
                            // so false, while a missing web_pay or game_box_url reads as "".
                            info.silentLogin = data.optInt("silent_login") == 1;
                            info.game_box = data.optInt("game_box");
                            info.game_box_url = data.optString("game_box_url");
                            back.callBack();
                            // The return keeps the failure report below from also running after
                            // success.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                GameSdkImpl.getInstance().mSdkCallback.onInitFinished(false);
            }
        });
    }
}
