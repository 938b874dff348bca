package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.cybenia.common.util.AnalysisUtils;
import com.cybenia.common.util.Utils;

import java.util.ArrayDeque;

/**
 * Shows the account screens one over another in a dialog, and is the click listener they are given.
 * A clicked view's operate type (tag key sdk_tag_operate_type, else its plain tag) says what follows:
 * 8 goes back, 9 stays, 11 ends the screen (it gives way to the next one, if it has one, else goes
 * back). With a page title and an element name tagged, the click event is sent first.
 */
public class StackViewDialog extends Dialog implements View.OnClickListener {
    static final int OPERATE_BACK = 8;
    static final int OPERATE_DONE = 11;

    final Activity activity;
    private final FrameLayout mContainer;
    private final ArrayDeque<BaseStackView> mStack = new ArrayDeque<>();

    public StackViewDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContainer = new FrameLayout(activity);
        setContentView(mContainer);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Shows the view over the current one (and the dialog, if it is not showing yet). */
    public void push(BaseStackView view) {
        mStack.push(view);
        showTop();
    }

    /** The screen on top, null once all are gone. */
    public BaseStackView top() {
        return mStack.peek();
    }

    /** Drops the top screen and shows the one below; closes the dialog after the last. */
    public void back() {
        BaseStackView view = mStack.poll();
        release(view);
        if (mStack.isEmpty()) {
            dismiss();
        } else {
            showTop();
        }
    }

    @Override
    public void onClick(View v) {
        Object title = v.getTag(tagKey("sdk_tag_page_title"));
        Object element = v.getTag(tagKey("sdk_tag_element_name"));
        if (title != null && element != null) {
            AnalysisUtils.getInstance().sendClickEvent(activity, String.valueOf(title), String.valueOf(element));
        }
        Object type = v.getTag(tagKey("sdk_tag_operate_type"));
        if (type == null) {
            type = v.getTag();
        }
        if (!(type instanceof Integer)) {
            return;
        }
        switch ((Integer) type) {
            case OPERATE_BACK:
                back();
                break;
            case OPERATE_DONE:
                BaseStackView next = nextOf(mStack.peek());
                back();
                if (next != null) {
                    push(next);
                }
                break;
            default: // 9: the click event only
                break;
        }
    }

    /** The screen that follows a finished one: the success screen after a password change. */
    private BaseStackView nextOf(BaseStackView view) {
        if (view instanceof ForgetPasswordView) {
            return new ForgetVerificationSuccessfulView(activity, this);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        if (mStack.size() > 1) {
            back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        while (!mStack.isEmpty()) {
            release(mStack.poll());
        }
    }

    private void showTop() {
        mContainer.removeAllViews();
        mContainer.addView(mStack.peek().contentView);
        if (!isShowing() && !activity.isFinishing()) {
            show();
        }
    }

    private void release(BaseStackView view) {
        // 停止倒计时
        if (view instanceof DeleteUserView) {
            ((DeleteUserView) view).onDestroy();
        } else if (view instanceof ForgetPasswordView) {
            ((ForgetPasswordView) view).onDestroy();
        }
    }

    private int tagKey(String name) {
        return Utils.ResUtil.getResId(activity, "id", name);
    }
}
