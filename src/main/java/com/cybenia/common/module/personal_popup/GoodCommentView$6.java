package com.cybenia.common.module.personal_popup;

import android.content.DialogInterface;

/**
 * Closes both this alert and the main popup dialog. When is_screenshot is 1 it also finishes the
 * picker through UploadImageView.instance.
 */
class GoodCommentView$6 implements DialogInterface.OnClickListener {
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    GoodCommentView.goodCommentDialog.dismiss();
    if(GoodCommentInfo.getInstance().getIs_screenshot()==1){
      GoodCommentView.UploadImageView.instance.finish();
    }
  }
}
