package com.cybenia.common.module.personal_popup;

import com.cybenia.api.ApiCallBack;
import com.cybenia.common.util.LoggerUtil;

/**
 * Gift code request callback; it only logs the raw response and never checks it.
 */
class GoodCommentView$4 implements ApiCallBack {
  public void onFinish(String respone) {
    LoggerUtil.d("goodComment-发起礼包码请求结果：" + respone);
  }
}
