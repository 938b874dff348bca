/*
 * Builds the login screen and the StackViewDialog it owns, wiring account, guest,
 * forgotten-password and third-party login. show() must be called to put the screen on that
 * dialog. An account login is checked by BaseStackView's validation, sent through ApiClient.login,
 * and its answer is handed to BaseLoginPresenter. On success the ScreenLoginListener closes the
 * dialog and tells the game through the channel callback, and then the bind list is requested for
 * the returned user_id. The progress dialog is dismissed on each failure path; on success it goes
 * to BindArrCallback.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.api.ApiClient;
import com.cybenia.common.distribute.IChannelCallback;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.presenter.login.BaseLoginPresenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面：账号密码登录、游客登录、第三方登录、忘记密码
 */
public class LoginMainView extends BaseStackView {

    /** What the login screen tells when a login ends. */
    public interface LoginListener {
        /**
         * The screen's own listener dismisses the host dialog and reports the user data to the
         * channel callback.
         */
        void success();

        /**
         * ScreenLoginListener only logs the code and reports a failed login with null user data.
         */
        void failure(int code);
    }

    private final Activity mActivity;
    private final IChannelCallback mCallback;
    /**
     * Created in the constructor and shared with the forgotten-password screen, which is stacked
     * above this one.
     */
    private final StackViewDialog mHost;
    private final BaseLoginPresenter mPresenter = new BaseLoginPresenter();
    /**
     * Package-private code reaches it through getLoginListener().
     */
    private final LoginListener mLoginListener = new ScreenLoginListener();
    private EditText mAccountEt;
    private EditText mPasswordEt;

    /**
     * @param callback the channel callback the game hears the login result through
     */
    public LoginMainView(Activity activity, IChannelCallback callback) {
        // Inflates the "ald_login_main" layout into contentView; this must run before
        // initLoginView, whose findViewById calls read contentView.
        super(activity, "ald_login_main");
        mActivity = activity;
        mCallback = callback;
        mHost = new StackViewDialog(activity);
        // With only this screen left, the Back key does not close the dialog; with more screens,
        // StackViewDialog.onBackPressed pops one.
        mHost.setCancelable(false);
        initLoginView();
    }

    public void show() {
        // The dialog adds this view's content and shows itself if it is not showing and the
        // activity is not finishing.
        mHost.push(this);
    }

    private void initLoginView() {
        // View ids are looked up by resource name at run time, so the layout must define each of
        // these names.
        mAccountEt = contentView.findViewById(Utils.ResUtil.getResId(mActivity, "id", "ald_login_account_edt"));
        mPasswordEt = contentView.findViewById(Utils.ResUtil.getResId(mActivity, "id", "ald_login_password_edt"));
        Button loginBtn = contentView.findViewById(Utils.ResUtil.getResId(mActivity, "id", "ald_login_btn"));
        Button guestBtn = contentView.findViewById(Utils.ResUtil.getResId(mActivity, "id", "ald_login_guest_btn"));
        TextView forgetTxt = contentView.findViewById(Utils.ResUtil.getResId(mActivity, "id", "ald_login_forget_txt"));

        loginBtn.setOnClickListener(v -> accountLogin());
        guestBtn.setOnClickListener(new GuestLoginClickListener(this, mActivity, mCallback));
        // Each click builds a new ForgetPasswordView and stacks it above the login screen.
        forgetTxt.setOnClickListener(v -> {
            ForgetPasswordView forgetView = new ForgetPasswordView(mActivity, mHost);
            // 改密成功后把邮箱填回账号框
            forgetView.setListener(email -> mAccountEt.setText(email));
            mHost.push(forgetView);
        });
        // A non-zero code only toasts the message. Otherwise the data JSON gives mode, open_id and
        // token for loginOnThird.
        AldUserSDK.getInstance().mThird.initThirdView(mActivity, contentView, ret -> {
            if (ret.code != 0) {
                Utils.ToastUtil.show(mActivity, ret.msg);
                return;
            }
            try {
                JSONObject json = new JSONObject(ret.data);
                // The mode is parsed before the progress dialog opens, so a missing or non-numeric
                // "mode" is caught below with no dialog left on screen.
                int mode = Integer.parseInt(json.optString("mode"));
                Dialog dialog = DialogHelper.showProgress(mActivity, "", false);
                ApiClient.getInstance().loginOnThird(mode, json.optString("open_id"), json.optString("token"),
                        new ThirdPartyLoginCallback(this, dialog, mActivity, mode));
            } catch (JSONException | NumberFormatException e) {
                // A bad third-party answer is only printed; the user sees nothing.
                e.printStackTrace();
            }
        }, false, 1);
    }

    private void accountLogin() {
        // The account is trimmed but the password is not, so spaces in it count.
        String userName = mAccountEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        // The password also goes in as the confirmation because CHECK_LOGIN checks only that both
        // fields are non-empty. For example, an empty account toasts ald_account_cant_be_empty and
        // sends nothing.
        if (!userNameAndPasswordValidation(CHECK_LOGIN, mActivity, userName, password, password)) {
            return;
        }
        Dialog dialog = DialogHelper.showProgress(mActivity, "", false);
        ApiClient.getInstance().login(userName, password, response -> {
            // 失败时 BaseLoginPresenter 已提示服务器消息，界面保留
            if (dealLoginOrRegisterResult(1, true, userName, password, response, mCallback)) {
                // Runs before the bind lookup, so the dialog is dismissed and the game is told
                // before bindsInfo is sent.
                mLoginListener.success();
                try {
                    // Reads user_id from the decrypted answer. An answer that cannot be opened
                    // throws JSONException, which dismisses the progress dialog.
                    String userId = new JSONObject(ApiClient.getInstance().decryptResponseResult(response)).optString("user_id");
                    // From here the progress dialog belongs to BindArrCallback.
                    ApiClient.getInstance().bindsInfo(userId, new BindArrCallback(this, dialog, mActivity));
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
            }
        });
    }

    /**
     * Hands the server's login answer on to BaseLoginPresenter (which saves the session and fills
     * AldUserData); true when the login succeeded.
     */
    public boolean dealLoginOrRegisterResult(int type, boolean saveSession, String userName, String password,
                                             String response, IChannelCallback callback) {
        // Delegates to the presenter, so other package classes can use the same result handling.
        return mPresenter.dealLoginOrRegisterResult(type, saveSession, userName, password, response, callback);
    }

    LoginListener getLoginListener() {
        return mLoginListener;
    }

    IChannelCallback getChannelCallback() {
        return mCallback;
    }

    /** Tells the game the result and closes the login screen. */
    private class ScreenLoginListener implements LoginListener {
        @Override
        public void success() {
            AldTempData.getInstance().isLogin = false;
            mHost.dismiss();
            // The AldUserData singleton is passed as filled by BaseLoginPresenter.
            mCallback.onLoginFinished(true, AldUserData.getInstance());
        }

        @Override
        public void failure(int code) {
            FLogger.d("LoginMainView 登录失败：" + code);
            // isLogin is cleared on both paths before the dialog closes.
            AldTempData.getInstance().isLogin = false;
            mHost.dismiss();
            mCallback.onLoginFinished(false, null);
        }
    }

    /**
     * The login screen's guest button: a guest login whose answer LoginResultCallback handles as
     * type 9.
     */
    static class GuestLoginClickListener implements View.OnClickListener {
        final LoginMainView loginView;
        final Activity activity;
        final IChannelCallback listener;

        GuestLoginClickListener(LoginMainView loginView, Activity activity, IChannelCallback listener) {
            this.loginView = loginView;
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            Dialog dialog = DialogHelper.showProgress(activity, "", false);
            // A guest login with three empty strings. LoginResultCallback gets this listener and
            // the progress dialog to close.
            ApiClient.getInstance().guestLogin("", "", "", new LoginResultCallback(this, dialog));
        }
    }

    /**
     * Shows a failed guest login's message on the UI thread.
     */
    static class GuestLoginFailureToast implements Runnable {
        final LoginResultCallback callback;
        final String msg;

        GuestLoginFailureToast(LoginResultCallback callback, String msg) {
            this.callback = callback;
            this.msg = msg;
        }

        @Override
        public void run() {
            // Reaches the activity through the callback's outer listener.
            Utils.ToastUtil.show(callback.outer.activity, msg);
        }
    }
}
