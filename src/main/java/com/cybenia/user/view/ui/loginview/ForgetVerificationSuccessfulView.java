/*
 * Shows the screen that confirms the password was reset. Its only wired control is the confirm
 * button: it is tagged as a back operation with analytics page and element labels, and its clicks
 * go to the listener passed in.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybenia.common.util.Utils;

/**
 *   验证成功界面
 */

public class ForgetVerificationSuccessfulView extends BaseStackView{
    private Button confirm;
    private TextView email;
    Activity mActivity;

    public ForgetVerificationSuccessfulView(Activity activity, final View.OnClickListener listener){
        super(activity, "ald_forget_email_successfully_retrieved");
        mActivity = activity;
        initChildView(activity, listener);
    }

    private void initChildView(final Activity activity, final View.OnClickListener listener){

        confirm = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_retrieved_result_confirm"));
        // Uses the same three tag keys as ForgetPasswordView's buttons, so the shared listener
        // gets the clicked view carrying its operate type and labels.
        confirm.setTag(Utils.ResUtil.getResId(mActivity.getApplicationContext(), "id", "sdk_tag_operate_type"), StackViewDialog.OPERATE_BACK);
        confirm.setTag(Utils.ResUtil.getResId(mActivity.getApplicationContext(), "id", "sdk_tag_page_title"), "4. 忘记密码【验证成功界面】");
        confirm.setTag(Utils.ResUtil.getResId(mActivity.getApplicationContext(), "id", "sdk_tag_element_name"), "4.4 登录");
        confirm.setOnClickListener(listener);
    }

    public void setEmail(String thisEmail){
    }
}
