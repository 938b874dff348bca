/*
 * Builds a non-cancelable loading dialog with a transparent, undimmed background, a progress bar
 * and the fixed message "审核中", all taken from the qxyx_loading layout resolved by name.
 */
package com.cybenia.common.module.personal_popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybenia.base.tools.Utils;

public class Loading extends Dialog {

    ProgressBar progressBar;
    TextView loadingMessage;

    public Loading(Context context) {
        super(context);
        // 设置对话框背景为透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 取消背景变暗
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 设置对话框不可取消
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 加载布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // requestWindowFeature above must come before setContentView at the end, since a window
        // feature cannot be requested once content is set.
        View view = inflater.inflate(Utils.ResUtil.getResId(context, "layout", "qxyx_loading"), null);

        // 查找视图控件
        progressBar = view.findViewById(Utils.ResUtil.getResId(context, "id", "progress_bar"));
        // Both ids are looked up on the inflated view, which already holds them before it becomes
        // the content.
        loadingMessage = view.findViewById(Utils.ResUtil.getResId(context, "id", "loading_message"));

        // 设置加载消息
        loadingMessage.setText("审核中");

        // 设置对话框内容视图
        setContentView(view);
    }
}
