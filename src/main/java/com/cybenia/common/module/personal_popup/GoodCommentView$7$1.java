package com.cybenia.common.module.personal_popup;

import com.cybenia.api.ApiCallBack;
import com.cybenia.common.util.LoggerUtil;

class GoodCommentView$7$1 implements ApiCallBack {
  final GoodCommentView$7 parent;

  GoodCommentView$7$1(GoodCommentView$7 parent) {
    this.parent = parent;
  }
  
  /**
   * Logs success for any response; the body is not checked. The reporting thread then ends.
   */
  public void onFinish(String respone) {
    LoggerUtil.d("goodComment-打点上报成功");
    this.parent.looper.quit();
  }
}
