package com.cybenia.user.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cybenia.common.util.Utils;

/**
 * 提示框：HTML 标题和内容，取消按钮和操作按钮
 */
public class TipsDialog extends Dialog {
    private final TextView mTitle;
    private final TextView mContent;
    private final Button mCancel;
    private final Button mAction;

    /**
     * @param cancelable whether the back key and a touch outside close it
     * @param showCancel whether the cancel button shows; it only closes the dialog
     */
    public TipsDialog(Activity activity, boolean cancelable, boolean showCancel) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Utils.ResUtil.getResId(activity, "layout", "ald_tips_dialog"));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        mTitle = findViewById(Utils.ResUtil.getResId(activity, "id", "ald_tips_title"));
        mContent = findViewById(Utils.ResUtil.getResId(activity, "id", "ald_tips_content"));
        mCancel = findViewById(Utils.ResUtil.getResId(activity, "id", "ald_tips_cancel"));
        mAction = findViewById(Utils.ResUtil.getResId(activity, "id", "ald_tips_action"));
        mCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        mCancel.setOnClickListener(v -> dismiss());
    }

    public void setTitleText(String html) {
        mTitle.setText(Html.fromHtml(html));
    }

    public void setContentText(String html) {
        mContent.setText(Html.fromHtml(html));
    }

    public void setCancelText(String text) {
        mCancel.setText(text);
    }

    public void setActionText(String text) {
        mAction.setText(text);
    }

    /** Plain tag of the action button, read by the listener it is given. */
    public void setActionTag(int tag) {
        mAction.setTag(tag);
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        mAction.setOnClickListener(listener);
    }
}
