/*
 * Builds and shows a progress dialog in code, with no title. It holds a spinner, plus a text view
 * when a message is given, laid out in a padded horizontal row.
 */
package com.cybenia.common.util.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度框
 */
public class DialogHelper {

    /**
     * Shows a spinner with an optional message; the caller dismisses the returned dialog.
     */
    public static Dialog showProgress(Activity activity, String message, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp converted to pixels; at density 2.0 this gives 32 pixels.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(activity);
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // One flag governs both cancelling with the back key and cancelling by touching outside.
        dialog.setCanceledOnTouchOutside(cancelable);
        // A finishing activity gets the dialog back unshown; callers still own dismissing it.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
