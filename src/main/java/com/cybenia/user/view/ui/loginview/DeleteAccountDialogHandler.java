package com.cybenia.user.view.ui.loginview;

import com.cybenia.user.view.ui.dialog.TipsDialog;

/**
 * The delete-account confirm dialog and the host it was opened from (older flow, kept so that
 * DeleteAccountCallback compiles; DeleteUserView handles the reply itself).
 */
class DeleteAccountDialogHandler {
    final TipsDialog tipsDialog;
    final StackViewDialog listener;

    DeleteAccountDialogHandler(TipsDialog tipsDialog, StackViewDialog listener) {
        this.tipsDialog = tipsDialog;
        this.listener = listener;
    }
}
