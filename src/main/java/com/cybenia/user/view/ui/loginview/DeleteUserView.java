/*
 * Stack view screen that deletes an account after email verification. The user enters an email and
 * requests a code, which starts a 60-second countdown that locks the email field and the code
 * button. The user then submits, and a check request must succeed before a confirmation TipsDialog
 * appears; only that dialog's action button sends the real delete request. Both the back button
 * and a successful delete hand a view tagged OPERATE_DONE to the caller's onClickListener. The
 * countDownTimer field is shared by the send-code flow, the delete success path and onDestroy.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.ui.dialog.TipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteUserView extends BaseStackView {
    //返回按钮
    private ImageView backBt;
    //邮箱输入框
    private EditText userNameEt;
    //邮箱验证码输入框
    private EditText codeEt;
    //获取邮箱验证码按钮
    private TextView getEmailCode;
    //进入注销界面按钮
    private Button enterDeleteBt;
    //获取邮箱验证码倒计时
    private CountDownTimer countDownTimer;

    /**
     * Supplied by the caller; it receives the back button click and, after a successful delete,
     * the confirmation dialog's action view.
     */
    private View.OnClickListener onClickListener;


    public DeleteUserView(Activity activity, View.OnClickListener onClickListener) {
        super(activity, "ald_delete_account");
        this.onClickListener = onClickListener;
        // initView must run after super and after onClickListener is stored, because it looks up
        // views in contentView and attaches this listener to the back button.
        initView(activity);
    }

    private boolean isEmail(String user) {
        // Any string containing '@' passes; no further format check is done.
        return user.contains("@");
    }

    /**
     * Resolves each view id by name through Utils.ResUtil against the application context, then
     * wires the back, submit and get-code buttons.
     */
    private void initView(Activity context) {
        getEmailCode = contentView.findViewById(Utils.ResUtil.getResId(context.getApplicationContext(), "id", "ald_getemail_code"));
        userNameEt = contentView.findViewById(Utils.ResUtil.getResId(context.getApplicationContext(), "id", "ald_account_delete"));
        codeEt = contentView.findViewById(Utils.ResUtil.getResId(context.getApplicationContext(), "id", "ald_account_delete_code"));
        enterDeleteBt = contentView.findViewById(Utils.ResUtil.getResId(context.getApplicationContext(), "id", "ald_account_delete_button"));
        backBt = contentView.findViewById(Utils.ResUtil.getResId(context.getApplicationContext(), "id", "ald_back"));
        // The OPERATE_DONE tag lets the shared onClickListener identify the back button.
        backBt.setTag(StackViewDialog.OPERATE_DONE);
        backBt.setOnClickListener(onClickListener);

        // The email and code text are read at click time, not when the listener is set up.
        enterDeleteBt.setOnClickListener(v -> deleteUserCheck(context, userNameEt.getText().toString(), codeEt.getText().toString()));

        getEmailCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is shown before validation, so each early return below must
                // dismiss it.
                final Dialog dialog = DialogHelper.showProgress(context, "", false);
                String loginName = userNameEt.getText().toString();
                if (TextUtils.isEmpty(loginName) || loginName.equals("")) {
                    dialog.dismiss();
                    Utils.ToastUtil.show(context, context.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_email_cant_be_empty")));
                    return;
                }
                // Input without '@' only closes the progress dialog and returns, with no toast and
                // no request sent.
                if (!isEmail(loginName)) {
                    dialog.dismiss();
                    return;
                }

                // Requests a delete_account code for the email. The callback dismisses the
                // progress dialog before parsing, so it closes even when the JSON is malformed.
                ApiClient.getInstance().apiSendEmail(loginName, ApiClient.SendEmailType.delete_account, null, new ApiCallBack() {
                    @Override
                    public void onFinish(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("code") == 0) {
                                getEmailCode.setClickable(false);//点击变灰60秒不能再次点击
                                // The email field stays locked while the countdown runs; the
                                // timer's onFinish enables it again.
                                userNameEt.setEnabled(false);
                                String msg = jsonObject.isNull("msg") ? "" : jsonObject.optString("msg");
                                //验证码发送成功
                                Utils.ToastUtil.show(context, msg);
                                // Starts a new 60-second timer and stores it in countDownTimer.
                                countDownTimer(context);
                            } else {
                                // A failure with a null or empty msg shows nothing.
                                String msg = jsonObject.isNull("msg") ? "" : jsonObject.optString("msg");
                                if (!msg.equals("")) {
                                    Utils.ToastUtil.show(context, msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs deletion in two steps. apiDeleteUserCheck validates the email and code, and only on
     * code 0 is a confirmation dialog built whose action button calls apiDeleteUser with the same
     * values. Any other code toasts the server message if it is non-empty.
     */
    private void deleteUserCheck(Activity context, String email, String emailCode) {
        final Dialog dialog = DialogHelper.showProgress(context, "", false);
        ApiClient.getInstance().apiDeleteUserCheck(email, emailCode, new ApiCallBack() {
            @Override
            public void onFinish(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 0) {
                        String responseResult = ApiClient.getInstance().decryptResponseResult(response);
                        JSONObject resultObject = new JSONObject(responseResult);

                        TipsDialog confirmDialog = new TipsDialog(context, false, true);
                        confirmDialog.setCancelText(context.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_cancel")));
                        confirmDialog.setActionText(context.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_enter")));
                        confirmDialog.setActionTag(StackViewDialog.OPERATE_DONE);
                        confirmDialog.setOnActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the real deletion with the email and code captured when
                                // the submit button was pressed, not with the fields' current
                                // text.
                                ApiClient.getInstance().apiDeleteUser(email, emailCode, new ApiCallBack() {
                                    @Override
                                    public void onFinish(String response) {
                                        try {
                                            JSONObject deleteJson = new JSONObject(response);
                                            if (deleteJson.optInt("code") == 0) {

                                                confirmDialog.dismiss();
                                                String res = context.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_account_delete_success"));
                                                Utils.ToastUtil.show(context, res);//注销成功

                                                if (countDownTimer != null) {
                                                    // onFinish is called directly so the code button's
                                                    // label and clickability and the email field are
                                                    // restored and the timer is cancelled, just as when
                                                    // the countdown runs out. The null check covers a
                                                    // view where no code was requested, or where
                                                    // onDestroy already cleared the timer.
                                                    countDownTimer.onFinish();
                                                }
                                                // Clears the email field; the code field keeps its
                                                // text.
                                                userNameEt.setText("");
                                                // On success the dialog's action view, given action
                                                // tag OPERATE_DONE like the back button, is passed to
                                                // the same listener.
                                                onClickListener.onClick(v);

                                            } else {
                                                String msg = deleteJson.isNull("msg") ? "" : deleteJson.optString("msg");
                                                if (!msg.equals("")) {
                                                    Utils.ToastUtil.show(context, msg);
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                        // Content and title are HTML font markup. The tips text is red (#F44336)
                        // and led by two spaces, while the title is bold black.
                        String val = "<font color='#F44336' size='12'>" + "  " + context.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_delete_user_tips")) + "</font>";
                        confirmDialog.setContentText(val);
                        String title = "<b><font color='#000000' size='12'>" + context.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_delete_account")) + "</font></b>";
                        confirmDialog.setTitleText(title);
                        confirmDialog.show();
                    } else {
                        String msg = jsonObject.isNull("msg") ? "" : jsonObject.optString("msg");
                        if (!msg.equals("")) {
                            Utils.ToastUtil.show(context, msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void countDownTimer(Activity activity) {
        // Creates and starts a 60,000 ms timer that ticks every 1,000 ms, replacing any earlier
        // reference held in countDownTimer.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null != getEmailCode) {
                    String val = activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_wait"));
                    String time_s = activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_time_s"));
                    // Seconds are truncated by integer division. With 45,300 ms left, 45300 / 1000
                    // gives 45, so the button reads the ald_wait text, then 45, then the
                    // ald_time_s text.
                    String val1 = val + String.valueOf(millisUntilFinished / 1000) + time_s;
                    getEmailCode.setText(val1);
                }
            }

            @Override
            public void onFinish() {
                if (null != getEmailCode) {
                    String val = activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_get_code"));
                    getEmailCode.setText(val);
                    getEmailCode.setClickable(true);
                }
                if (userNameEt != null) {
                    userNameEt.setEnabled(true);
                }
                if (null != countDownTimer) {
                    // When onFinish is invoked manually before time runs out, this cancel stops
                    // the remaining ticks.
                    countDownTimer.cancel();//结束
                }
            }
        }.start();
    }

    /**
     * Cancels any running countdown without invoking onFinish, then drops the reference so the
     * delete success path skips its manual onFinish call.
     */
    public void onDestroy() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
