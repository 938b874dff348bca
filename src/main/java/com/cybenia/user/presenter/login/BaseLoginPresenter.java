/*
 * Turns a login or register response into the SDK's logged-in state. dealLoginOrRegisterResult
 * checks the code and decrypts the payload through ApiClient. It then fills the shared AldUserData
 * and makes a new Session current in AldUserInitData, saving it locally only when asked. Last, it
 * reports SDK_LOGIN if a data-report module exists.
 */
package com.cybenia.user.presenter.login;

import android.content.Context;
import android.text.TextUtils;

import com.cybenia.api.ApiClient;
import com.cybenia.common.MainModule;
import com.cybenia.common.distribute.IChannelCallback;
import com.cybenia.common.distribute.resadapter.ActivityAdapter;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理登录/注册接口的返回：mode 1 账号，9 游客，其余为第三方
 */
public class BaseLoginPresenter {

    /**
     * 解析服务器返回，成功时保存会话、填好 AldUserData 并上报 SDK_LOGIN
     *
     * @param saveSession 是否把会话存到本地（下次自动登录用）
     * @param callback    登录界面的渠道回调（结果由调用方告诉游戏），本方法不用
     * @return 登录是否成功
     */
    public boolean dealLoginOrRegisterResult(int mode, boolean saveSession, String userName, String password,
                                             String result, IChannelCallback callback) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A non-zero code is a server-side failure; its msg is shown to the user and no state
            // is changed.
            if (json.optInt("code") != 0) {
                FLogger.d("登录失败：" + result);
                Utils.ToastUtil.show(json.optString("msg"));
                return false;
            }
            // The user fields come from the decrypted result, not the raw JSON; a decrypted result
            // that is not valid JSON ends in the catch and returns false.
            JSONObject data = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
            String userId = data.optString("user_id");
            // Without a user id the login can't be used, so state is left untouched.
            if (TextUtils.isEmpty(userId)) {
                return false;
            }
            // Falls back to the name the user typed when the server gives none.
            String name = data.optString("user_name", userName);

            AldUserData userData = AldUserData.getInstance();
            userData.setUserId(userId);
            userData.setUserName(name);
            userData.setOpenType(mode);
            userData.setSign(data.optString("sign"));
            userData.setTimestamp(data.optString("timestamp"));
            userData.setChannel(data.optString("channel"));

            Session session = new Session();
            session.loginType = mode;
            // For mode 1 the typed account name is kept; for other modes the session keeps the
            // name resolved above.
            session.userName = mode == 1 ? userName : name;
            session.password = password;
            session.sessionId = data.optString("session_id");
            // The session becomes current even when it is not saved, so it still serves this run.
            AldUserInitData.getInstance().mSession = session;
            Context context = ActivityAdapter.getInstance().getApplication();
            // Needs the application context; if ActivityAdapter has none, the session stays in
            // memory only.
            if (saveSession && context != null) {
                session.save(context);
            }

            if (MainModule.getInstance().getDataReportModule() != null) {
                JSONObject report = new JSONObject();
                report.put("user_id", userId);
                report.put("login_method", mode);
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(context, AdvertStatusEnum.SDK_LOGIN, report);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
