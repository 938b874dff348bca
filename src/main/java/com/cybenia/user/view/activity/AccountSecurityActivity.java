/*
 * Security screen with a back button that closes the activity and a delete-account button that
 * opens a StackViewDialog and pushes a DeleteUserView onto it.
 */
package com.cybenia.user.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cybenia.common.util.Utils;
import com.cybenia.user.view.ui.loginview.DeleteUserView;
import com.cybenia.user.view.ui.loginview.StackViewDialog;

/**
 * 安全中心：注销账号；返回关闭
 */
public class AccountSecurityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.ResUtil.getResId(this, "layout", "ald_account_security"));
        findViewById(Utils.ResUtil.getResId(this, "id", "ald_back")).setOnClickListener(v -> finish());
        findViewById(Utils.ResUtil.getResId(this, "id", "ald_security_delete_account")).setOnClickListener(v -> {
            // A new dialog is built on every tap, and DeleteUserView is given it as its host.
            StackViewDialog host = new StackViewDialog(this);
            host.push(new DeleteUserView(this, host));
        });
    }
}
