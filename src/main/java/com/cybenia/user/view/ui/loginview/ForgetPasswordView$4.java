package com.cybenia.user.view.ui.loginview;

/**
 * Decompiled anonymous class of ForgetPasswordView (the code-verify step of the older flow) that
 * VerifyCodeCallback belongs to; this$0 is the screen.
 */
class ForgetPasswordView$4 {
    final ForgetPasswordView this$0;

    ForgetPasswordView$4(ForgetPasswordView view) {
        this.this$0 = view;
    }
}
