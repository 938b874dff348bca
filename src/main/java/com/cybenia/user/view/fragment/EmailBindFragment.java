/*
 * Email binding page inside AccountBindActivity: the user enters an email, requests a code, then
 * submits the email and the code. sendCode checks the address and calls apiSendEmail, and on
 * success it locks the email field and the send button. bind needs a current session and sends its
 * sessionId, with the email mode, to bindAccount. Both calls show a progress dialog until the
 * response arrives and then toast the server msg; a successful bind pops back to the previous
 * page.
 */
package com.cybenia.user.view.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.view.activity.AccountBindActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邮箱：发送验证码，再用邮箱和验证码绑定（ApiClient.bindAccount）；成功后回到绑定界面
 */
public class EmailBindFragment extends Fragment {
    /** Login mode of an email account. */
    private static final int MODE_EMAIL = 2;

    /**
     * The host activity; the cast in onCreateView fails if the fragment is placed in any other
     * activity.
     */
    private AccountBindActivity mContext;
    private EditText mEmailEt;
    private EditText mCodeEt;
    private Button mSendBtn;

    public static EmailBindFragment newInstance() {
        return new EmailBindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = (AccountBindActivity) getActivity();
        View view = inflater.inflate(Utils.ResUtil.getResId(mContext, "layout", "ald_email_bind"), container, false);
        mEmailEt = view.findViewById(Utils.ResUtil.getResId(mContext, "id", "ald_email_bind_edt"));
        mCodeEt = view.findViewById(Utils.ResUtil.getResId(mContext, "id", "ald_email_bind_code_edt"));
        mSendBtn = view.findViewById(Utils.ResUtil.getResId(mContext, "id", "ald_email_bind_send_btn"));
        view.findViewById(Utils.ResUtil.getResId(mContext, "id", "ald_back"))
                .setOnClickListener(v -> getFragmentManager().popBackStack());
        mSendBtn.setOnClickListener(v -> sendCode());
        view.findViewById(Utils.ResUtil.getResId(mContext, "id", "ald_email_bind_confirm")).setOnClickListener(v -> bind());
        return view;
    }

    private void sendCode() {
        String email = mEmailEt.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            toastRes("ald_email_cant_be_empty");
            return;
        }
        // A minimal check only: "a@b" passes, while "ab.com" gets the format error.
        if (!email.contains("@")) {
            toastRes("ald_email_format_error");
            return;
        }
        Dialog dialog = DialogHelper.showProgress(mContext, "", false);
        ApiClient.getInstance().apiSendEmail(email, ApiClient.SendEmailType.bind_email, null, response -> {
            // The dialog is dismissed before any parsing, so an empty or bad response still closes
            // it.
            dialog.dismiss();
            JSONObject json = parse(response);
            // Empty or unparsable responses stop silently once the dialog is closed.
            if (json == null) {
                return;
            }
            Utils.ToastUtil.show(mContext, json.optString("msg"));
            if (json.optInt("code") == 0) {
                // 验证码绑定在这个邮箱上
                mSendBtn.setEnabled(false);
                mEmailEt.setEnabled(false);
            }
        });
    }

    private void bind() {
        String email = mEmailEt.getText().toString().trim();
        String code = mCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            toastRes("ald_email_cant_be_empty");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toastRes("ald_code_not_null_and_try");
            return;
        }
        // Without a current session there is nothing to bind to, so the binding screen closes.
        if (AldUserInitData.getInstance().mSession == null) {
            mContext.finish();
            return;
        }
        Dialog dialog = DialogHelper.showProgress(mContext, "", false);
        // String.valueOf turns a null sessionId into the text "null" instead of throwing.
        ApiClient.getInstance().bindAccount(String.valueOf(AldUserInitData.getInstance().mSession.sessionId), MODE_EMAIL, email, code, response -> {
            dialog.dismiss();
            JSONObject json = parse(response);
            if (json == null) {
                return;
            }
            Utils.ToastUtil.show(mContext, json.optString("msg"));
            // isAdded guards against the fragment having been removed while the request ran, since
            // getFragmentManager would then be null.
            if (json.optInt("code") == 0 && isAdded()) {
                // 回到绑定界面，它会重新查询绑定状态
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Returns null for empty or non-JSON input, so each caller can stop after one check.
     */
    private JSONObject parse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up a string resource by name at run time and toasts it.
     */
    private void toastRes(String name) {
        Utils.ToastUtil.show(mContext, mContext.getString(Utils.ResUtil.getResId(mContext, "string", name)));
    }
}
