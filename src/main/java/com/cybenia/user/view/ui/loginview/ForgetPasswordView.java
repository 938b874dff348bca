/*
 * Builds the forgot-password screen and runs its flow. sendCode asks the server to email a code; a
 * successful reply sets sendEmailSuccess, starts a 60-second countdown on the button and locks the
 * email field. confirm checks that a code was typed and sent, validates the inputs, then asks the
 * server to change the password. The edit fields are the shared state, and waitCode, verifyCode
 * and changePassword read them fresh on each call. Results leave through the constructor's
 * listener and an optional EmailResultListener.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.AnalysisUtils;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  忘记密码
 */

public class ForgetPasswordView extends BaseStackView implements View.OnClickListener {
    /**
     * forgetEmail and forgetCode are package-visible, so CredentialsCallback can read what is
     * typed when its reply arrives.
     */
    EditText forgetEmail, forgetCode, newPassword, confirmNewPassword;
    private CheckBox pwToggle, confirmPwToggle;
    private Button cancel, sendCode, confirm;

    /**
     * Holds the running resend countdown, and is null when none runs; onDestroy and the timer's
     * onFinish rely on that null check.
     */
    private CountDownTimer countDownTimer;
    private EmailResultListener emailResultListener;
    /**
     * Set true only by a successful send-code reply and set false by a failed one; confirm refuses
     * to submit while it is false.
     */
    private boolean sendEmailSuccess = false;

    Activity mActivity;
    /** Code-verify block of the older two-step flow, hidden by VerifyCodeCallback once the code is verified. */
    View verifyCodeView;
    /**
     * contentView is inherited, and initChildView looks up every child through it, so the call
     * must come after super has been given the layout name.
     */
    public ForgetPasswordView(Activity activity, final View.OnClickListener listener) {
        super(activity, "ald_forget_account");
        mActivity = activity;
        initChildView(activity, listener);
    }

    private void initChildView(final Activity activity, final View.OnClickListener listener){
        forgetEmail = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_forget_email_edt"));
        forgetCode = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_forget_code"));
        sendCode = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_forget_send_code_btn"));
        newPassword = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_forget_new_password_edt"));
        pwToggle = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_new_pw_ic"));
        confirmNewPassword = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_forget_confirm_new_password_edt"));
        confirmPwToggle = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_new_confirm_pw_ic"));
        // Both password fields start masked; the toggles in bindInitView switch between this and
        // the visible-password variation.
        newPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmNewPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Must run after newPassword, confirmNewPassword and both toggles are found, because it
        // attaches listeners to all four.
        bindInitView();

        cancel = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_forget_cancel"));
        confirm = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_forget_code_confirm"));

        // Tags are stored under resource-id keys on the button itself, so they travel with the
        // view handed to the listener. The operate type is set once here, while the page and
        // element labels are reset on each click.
        sendCode.setTag(Utils.ResUtil.getResId(mActivity.getApplicationContext(), "id", "sdk_tag_operate_type"), 9);
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //埋点
                sendCode.setTag(Utils.ResUtil.getResId(mActivity.getApplicationContext(), "id", "sdk_tag_page_title"), "4. 忘记密码");
                sendCode.setTag(Utils.ResUtil.getResId(mActivity.getApplicationContext(), "id", "sdk_tag_element_name"), "4.1 发送验证码");
                //点击事件
                listener.onClick(v);

                // The shared listener is told of every click, even with an empty email. Only a
                // non-empty email leads to a send request; otherwise the localized "email can't be
                // empty" toast is shown.
                if(!TextUtils.isEmpty(forgetEmail.getText().toString())) {
                    waitCode(mActivity);
                }else {
                    String tip = mActivity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_email_cant_be_empty"));
                    Utils.ToastUtil.show(tip);

                }
            }
        });
        // cancel goes straight to the shared listener, so its three tags (back operation, page
        // label and element label) are all that tell the listener which button was pressed.
        cancel.setTag(Utils.ResUtil.getResId(mActivity.getApplicationContext(), "id", "sdk_tag_operate_type"), StackViewDialog.OPERATE_BACK);
        cancel.setTag(Utils.ResUtil.getResId(mActivity.getApplicationContext(), "id", "sdk_tag_page_title"), "4. 忘记密码");
        cancel.setTag(Utils.ResUtil.getResId(mActivity.getApplicationContext(), "id", "sdk_tag_element_name"), "4.2 取消");

        cancel.setOnClickListener(listener);
        // confirm gets only the done operate type as a tag; its page and click events are sent
        // directly through AnalysisUtils on each click.
        confirm.setTag(Utils.ResUtil.getResId(activity.getApplicationContext(), "id", "sdk_tag_operate_type"), StackViewDialog.OPERATE_DONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisUtils.getInstance().sendPageEvent(mActivity, "4. 忘记密码");
                AnalysisUtils.getInstance().sendClickEvent(mActivity, "4. 忘记密码", "4.3 提交");
                // The checks run in order: a typed code, then a successful send, then
                // userNameAndPasswordValidation. The first one that fails shows one toast and
                // stops, so no request is sent.
                if(TextUtils.isEmpty(forgetCode.getText().toString())){
                    String tip = mActivity.getResources().getString(Utils.ResUtil.getResId(mActivity, "string", "ald_code_not_null_and_try"));
                    Utils.ToastUtil.show(mActivity, tip);
                    return;
                }
                if(!sendEmailSuccess){
                    String tip = mActivity.getResources().getString(Utils.ResUtil.getResId(mActivity, "string", "ald_get_code"));
                    Utils.ToastUtil.show(mActivity, tip);
                    return;
                }
                if(userNameAndPasswordValidation(2,activity, forgetEmail.getText().toString(), newPassword.getText().toString(), confirmNewPassword.getText().toString())){
                    changePassword(new ApiCallBack() {
                        @Override
                        public void onFinish(String response) {
                            // An empty reply does nothing, so the screen stays open with no
                            // message.
                            if(!TextUtils.isEmpty(response)){
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A non-zero code keeps the user on this screen and shows the
                                    // server's msg as a toast.
                                    if(jsonObject.optInt("code")!=0){
                                        Utils.ToastUtil.show(mActivity, jsonObject.optString("msg"));
                                        return;
                                    }else{
                                        // On success, the optional EmailResultListener gets the
                                        // email first. Then the confirm view, with its done tag,
                                        // goes to the shared listener.
                                        if(emailResultListener != null) {
                                            emailResultListener.result(forgetEmail.getText().toString());
                                        }
                                        listener.onClick(v);
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON is only printed; no toast
                                    // appears and the screen stays as it is.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Package-visible setup of the show/hide toggles and the space stripping for both password
     * fields; it is called once from initChildView.
     */
    void bindInitView() {
        // 是否显示密码
        pwToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // 显示密码
                newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                // 隐藏密码
                newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            newPassword.setSelection(newPassword.getText().length()); // 保持光标在最后
        });

        // 输入框监听,删除空格
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every space as it is typed or pasted. For example, typing a space after
                // "ab" gives "ab ", which becomes "ab", and start 2 puts the cursor back at the
                // end.
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    StringBuffer joined = new StringBuffer();
                    for (int i = 0; i < parts.length; i++) {
                        joined.append(parts[i]);
                    }
                    // setText fires this watcher again, but the new text holds no space, so the
                    // second pass changes nothing and the recursion ends.
                    newPassword.setText(joined.toString());
                    // The field never keeps a space, so any removed space lies in the inserted
                    // part at or after start, and start stays within the shorter text.
                    newPassword.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same show/hide handling as newPassword, applied to the confirmation field.
        confirmPwToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                confirmNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                confirmNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            confirmNewPassword.setSelection(confirmNewPassword.getText().length()); // 保持光标在最后
        });

        // 输入框监听,删除空格
        confirmNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same space stripping as newPassword; for example, pasting "a b c" into an empty
                // field leaves "abc".
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    StringBuffer joined = new StringBuffer();
                    for (int i = 0; i < parts.length; i++) {
                        joined.append(parts[i]);
                    }
                    confirmNewPassword.setText(joined.toString());
                    confirmNewPassword.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows a progress dialog, then requests a forgot_pwd email code for the address typed at this
     * moment; the inner callback handles the reply.
     */
    public void waitCode(Activity context) {
        Dialog dialog = DialogHelper.showProgress(context, "", false);
        ApiClient.getInstance().apiSendEmailM(forgetEmail.getText().toString(), ApiClient.SendEmailType.forgot_pwd, null, new ApiCallBack() {
            @Override
            public void onFinish(String response) {
                // The dialog closes before parsing, so the progress dialog also closes when the
                // reply cannot be parsed.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    // The server's msg is shown as a toast for every parsed reply, whether the
                    // send succeeded or not.
                    Utils.ToastUtil.show(context, msg);
                    // Only code 0 counts as sent; any other code clears sendEmailSuccess, so
                    // confirm blocks until a later send succeeds.
                    if(jsonObject.optInt("code") == 0){
                        // On success, the countdown stops sendCode from being pressed again, and
                        // setEnable makes the email field unfocusable, so the address stays as
                        // sent while the countdown runs.
                        sendEmailSuccess = true;
                        countDownTimer(context, sendCode);
                        setEnable(false, forgetEmail);
                    }else {
                        // 清除已经发送成功的标志
                        sendEmailSuccess = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Greys the button, then counts down 60000 ms in 1000 ms steps. For example, with 42300 ms
     * left, integer division gives 42, so the label reads the ald_repeat text followed by " (42",
     * the ald_time_s text and ") ".
     */
    private void countDownTimer(final Activity activity, final Button getCodeBtn) {
        getCodeBtn.setBackground(ContextCompat.getDrawable(activity, Utils.ResUtil.getResId(activity, "drawable", "ald_bg_gray2")));
        countDownTimer = new CountDownTimer(1000 * 60L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (getCodeBtn != null) {
                    // Clickability is switched off on every tick, which keeps the button
                    // unclickable for the whole countdown.
                    getCodeBtn.setClickable(false); // 设置是否可点击
                    String label = activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_repeat")) + " (" + String.valueOf(millisUntilFinished / 1000) + activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_time_s")) + ") ";
                    getCodeBtn.setText(label);
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the send label, clickability and blue background are
                // restored, and then the email field may take focus again.
                if (getCodeBtn != null) {
                    String msg = activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_send_code"));
                    getCodeBtn.setText(msg);
                    getCodeBtn.setClickable(true); // 设置是否可点击

                    int resid = Utils.ResUtil.getResId(activity, "drawable", "ald_bg_blue");
                    getCodeBtn.setBackground(ContextCompat.getDrawable(activity, resid));
                }

                setEnable(true, forgetEmail);
                // onDestroy cancels and nulls the field, so the next successful send creates a
                // fresh timer.
                if( countDownTimer != null)
                    onDestroy();
            }
        };
        countDownTimer.start();
    }

    /**
     * Only focusability changes, not the enabled state, so the views stay enabled but cannot gain
     * focus; null entries are skipped.
     */
    private void setEnable(boolean enable, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setFocusable(enable);
                view.setFocusableInTouchMode(enable);
            }
        }
    }

    /**
     * Sends the typed email and code to the code-verification endpoint; the reply goes to
     * callBack, for example a VerifyCodeCallback.
     */
    public void verifyCode(final Activity activity, final ApiCallBack callBack) {
        ApiClient.getInstance().apiVerifyForgetCode(forgetEmail.getText().toString(), forgetCode.getText().toString(), callBack);
    }
    /**
     * Sends the email, both password entries and the code in one request; the passwords go as
     * typed, already stripped of spaces by the watchers.
     */
    public void changePassword(final ApiCallBack callBack) {
        ApiClient.getInstance().apiForgetPasswordUpdate(forgetEmail.getText().toString(), newPassword.getText().toString(), confirmNewPassword.getText().toString(), forgetCode.getText().toString(), callBack);
    }

    /**
     * The empty body means clicks routed to this view do nothing; each button uses its own
     * listener set in initChildView.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Optional; when it is unset, a successful change only notifies the shared click listener.
     */
    public void setListener(ForgetPasswordView.EmailResultListener emailResultListener) {
        this.emailResultListener = emailResultListener;
    }

    /**
     * Called with the email after the server accepts a password change, before the shared listener
     * is notified.
     */
    public interface EmailResultListener {
        void result(String email);
    }

    /**
     * Stops the countdown (also once the code is verified, from VerifyCodeCallback). Nulling the
     * field after cancel makes a second call a no-op.
     */
    void onDestroy(){
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The older flow's step that EmptyResultCallback belongs to (kept only so that the callback
     * compiles).
     */
    static class EmptyResultStep {
    }

    /**
     * The code-verify step of the older flow, which VerifyCodeCallback belongs to; view is the
     * screen.
     */
    static class VerifyCodeStep {
        final ForgetPasswordView view;

        VerifyCodeStep(ForgetPasswordView view) {
            this.view = view;
        }
    }
}
