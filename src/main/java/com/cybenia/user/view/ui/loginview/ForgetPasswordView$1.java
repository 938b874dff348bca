package com.cybenia.user.view.ui.loginview;

/**
 * Decompiled anonymous class of ForgetPasswordView that EmptyResultCallback belongs to (older flow,
 * kept only so that the callback compiles).
 */
class ForgetPasswordView$1 {
}
