package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.cybenia.common.util.Utils;

/**
 * 账号界面基类：按名字加载布局到 contentView，由 StackViewDialog 一层层显示
 */
public class BaseStackView {
    /** 登录：账号和密码（其余类型：邮箱和两次输入的新密码） */
    public static final int CHECK_LOGIN = 1;

    protected View contentView;

    public BaseStackView(Activity activity, String layoutName) {
        contentView = LayoutInflater.from(activity).inflate(Utils.ResUtil.getResId(activity, "layout", layoutName), null);
    }

    /**
     * Checks the fields for a login (type 1: account and password not empty) or for an email with a
     * new password (type 2: email with "@", password of 6 to 20 characters typed twice alike). The
     * first failed rule shows its toast and gives false.
     */
    public boolean userNameAndPasswordValidation(int type, Activity activity, String email, String pwd, String confirmPwd) {
        if (TextUtils.isEmpty(email)) {
            return showTip(activity, type == CHECK_LOGIN ? "ald_account_cant_be_empty" : "ald_email_cant_be_empty");
        }
        if (type != CHECK_LOGIN && !email.contains("@")) {
            return showTip(activity, "ald_email_format_error");
        }
        if (TextUtils.isEmpty(pwd)) {
            return showTip(activity, "ald_password_cant_be_empty");
        }
        if (type != CHECK_LOGIN) {
            if (pwd.length() < 6 || pwd.length() > 20) {
                return showTip(activity, "ald_password_length");
            }
            if (!pwd.equals(confirmPwd)) {
                return showTip(activity, "ald_password_not_same");
            }
        }
        return true;
    }

    private static boolean showTip(Activity activity, String name) {
        Utils.ToastUtil.show(activity, activity.getString(Utils.ResUtil.getResId(activity, "string", name)));
        return false;
    }
}
