/*
 * Picks and runs one automatic login path for the saved session (third-party, guest, or account
 * and password) and reports the outcome through AutoLoginCallback on the main thread. execute
 * chooses the path from the session's loginType and stored user name. Each path sends a request
 * through ApiClient and passes the server reply to BaseLoginPresenter.dealLoginOrRegisterResult,
 * whose boolean result decides success or failure. Success is reported 500 ms later through
 * notifySuccessDelayed. Failure clears the isLogin flag in AldTempData and posts onLoginFail with
 * the mode that was attempted.
 */
package com.cybenia.user.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.model.LoginMode;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.sdk.AldTempData;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.Session;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.presenter.login.BaseLoginPresenter;
import com.cybenia.user.view.activity.AccountBindActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录工具类 - 按登录类型执行对应的自动登录逻辑
 */
public class AutoLoginUtil {

    private final Activity mActivity;
    private final AutoLoginCallback mCallback;
    private final BaseLoginPresenter mPresenter;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls onFinish
     * or onResult.
     */
    private final Handler mHandler;

    /**
     * The failCode passed to onLoginFail is 0 when there is no session, 1 for account login, 9 for
     * guest login, the parsed mode for a third-party server login, or the session loginType
     * otherwise.
     */
    public interface AutoLoginCallback {
        /** 自登登录成功 */
        void onLoginSuccess();

        /** 自登登录失败，failCode 为使用的 mode */
        void onLoginFail(int failCode);
    }

    public AutoLoginUtil(Activity activity, AutoLoginCallback callback) {
        mActivity = activity;
        mCallback = callback;
        // Each instance creates its own presenter, and every path hands its server reply to it.
        mPresenter = new BaseLoginPresenter();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 判断LoginType类型，执行对应自动登录逻辑
     */
    public void execute() {
        Session session = AldUserInitData.getInstance().mSession;
        // With no session, the login fails with code 0 before any request is sent.
        if (session == null) {
            notifyFail(0);
            return;
        }

        final int loginType = session.loginType;
        Logger.d("AutoLoginUtil loginType: " + loginType);
        // The order of checks matters: a third-party loginType wins even if a user name is stored,
        // and type 9 goes to guest login before the user name is checked. An empty user name falls
        // back to guest login only when the init result enables silentLogin; otherwise it fails
        // with the loginType.
        if (LoginMode.getInstance().isThirdLoginMode(loginType)) {
            Logger.d("AutoLoginUtil: 第三方自动登录");
            doThirdAutoLogin();
        } else if (loginType == 9) {
            // 9: 游客登录模式
            Logger.d("AutoLoginUtil: 游客自动登录");
            doGuestLogin();
        } else if (!TextUtils.isEmpty(session.userName)) {
            Logger.d("AutoLoginUtil: 账号密码自动登录");
            doAccountLogin();
        } else {
            FLogger.d("AutoLoginUtil: userName 为空，检查静默登录开关");
            if (InitResultInfo.getInstance().silentLogin) {
                doGuestLogin();
            } else {
                notifyFail(loginType);
            }
        }
    }

    /**
     * 第三方自动登录：isLogged 后服务器登录
     */
    private void doThirdAutoLogin() {
        AldUserSDK.getInstance().mThird.isLogged(mActivity, new IResultInfoCallBack() {
            @Override
            public void onResult(ResultInfo info) {
                Logger.d("AutoLoginUtil: isLogged result: " + info.toString());
                if (info.code == 0) {
                    try {
                        // 解析第三方登录信息
                        JSONObject json = new JSONObject(info.data);
                        // The mode arrives as a string. A missing or non-numeric value throws
                        // NumberFormatException, which is caught below and reported with the
                        // session loginType, because no mode is known yet.
                        int mode = Integer.parseInt(json.optString("mode"));
                        String openId = json.optString("open_id");
                        String token = json.optString("token");
                        FLogger.d("AutoLoginUtil: mode=" + mode + " openId=" + openId);
                        doThirdServerLogin(mode, openId, token);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        // This re-reads the session, which execute has already checked for null.
                        notifyFail(AldUserInitData.getInstance().mSession.loginType);
                    }
                } else {
                    notifyFail(AldUserInitData.getInstance().mSession.loginType);
                }
            }
        });
    }

    private void doThirdServerLogin(int mode, String openId, String thirdToken) {
        ApiClient.getInstance().loginOnThird(mode, openId, thirdToken, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                // An empty reply is treated as a network error: a toast is shown on the UI thread
                // and the login fails with the third-party mode.
                if (TextUtils.isEmpty(result)) {
                    mActivity.runOnUiThread(() ->
                            Utils.ToastUtil.show(mActivity, "網絡異常，請檢查"));
                    notifyFail(mode);
                    return;
                }

                FLogger.d("AutoLoginUtil: 第三方登录结果: " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("code") == 0) {
                        // Even when the code is 0, the presenter's result decides whether the
                        // login counts as a success.
                        if (mPresenter.dealLoginOrRegisterResult(mode, true , null, null, result, null)) {
                            // 第三方登录服务器成功
                            notifySuccessDelayed();
                        } else {
                            // 第三方登录服务器失败
                            notifyFail(mode);
                        }
                    } else {
                        // Code 302 fails without a toast; any other nonzero code shows the
                        // server's msg text.
                        if (json.optInt("code") != 302) {
                            mActivity.runOnUiThread(() ->
                                    Utils.ToastUtil.show(mActivity, json.optString("msg")));
                        }
                        notifyFail(mode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFail(mode);
                }
            }
        });
    }

    /**
     * 游客自动登录
     */
    private void doGuestLogin() {
        // The result is not checked for emptiness here, so an unparsable reply falls into the
        // catch below and fails with mode 9.
        ApiClient.getInstance().guestLogin("", "", "", new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("code") != 0) {
                        String msg = json.optString("msg");
                        mActivity.runOnUiThread(() -> Utils.ToastUtil.show(mActivity, msg));
                        notifyFail(9);
                        return;
                    }

                    // 处理登录结果 游客自登成功
                    if (mPresenter.dealLoginOrRegisterResult(9,
                            true, null, null, result, null)) {
                        notifySuccessDelayed();
                    } else {
                        // 游客自登失败
                        notifyFail(9);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFail(9);
                }
            }
        });
    }

    /**
     * 账号密码自动登录
     */
    private void doAccountLogin() {
        Session session = AldUserInitData.getInstance().mSession;
        if (session == null) {
            notifyFail(0);
            return;
        }
        String userName = session.userName;
        // The stored credentials are sent again and also passed to the presenter along with the
        // result.
        String password = session.password;

        // 发登录请求
        ApiClient.getInstance().login(userName, password, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                //处理登录结果，1: 账号登录模式
                if (mPresenter.dealLoginOrRegisterResult(1,
                        true, userName, password, result, null)) {
                    // 登录成功
                    notifySuccessDelayed();
                    // 账号平台内部自动弹出绑定页面
                    try {
                        // The reply is decrypted before this second parse. If popup_bind is 1 and
                        // has_bind is 0, the bind screen opens; if has_bind is 1, it does not.
                        // Success is already scheduled at this point, so the screen opens before
                        // onLoginSuccess fires, and a parse error here still leaves the login
                        // counted as a success.
                        JSONObject json = new JSONObject(ApiClient.getInstance()
                                .decryptResponseResult(result));
                        boolean popupBind = json.optInt("popup_bind") == 1;
                        boolean hasBind = json.optInt("has_bind") == 1;
                        if (popupBind && !hasBind) {
                            Intent intent = new Intent(mActivity, AccountBindActivity.class);
                            intent.putExtra("automatic_popup", true);
                            mActivity.startActivity(intent);
                        }
                    } catch (JSONException ignored) {
                    }
                } else {
                    // 登录失败
                    notifyFail(1);
                }
            }
        });
    }

    private void notifySuccessDelayed() {
        // Success is delayed by 500 ms, while failure in notifyFail is posted with no delay.
        mHandler.postDelayed(() -> {
            if (mCallback != null) {
                mCallback.onLoginSuccess();
            }
        }, 500);
    }

    private void notifyFail(int failCode) {
        // The flag is cleared at once on the calling thread, before the failure callback runs on
        // the main thread.
        AldTempData.getInstance().isLogin = false;
        mHandler.post(() -> {
            if (mCallback != null) {
                mCallback.onLoginFail(failCode);
            }
        });
    }
}
