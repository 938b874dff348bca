package com.cybenia.common.module.personal_popup;

import android.os.Looper;

import com.cybenia.api.ApiClient;

class GoodCommentView$7 implements Runnable {
  final GoodCommentView view;
  final String type;
  /** This worker's looper, quit by GoodCommentView$7$1 once the report is answered. */
  Looper looper;

  /**
   * Looper.prepare gives this worker thread a message queue for the API callback. Looper.loop then
   * blocks the thread until the answer quits its looper.
   */
  public void run() {
    Looper.prepare();
    this.looper = Looper.myLooper();
    ApiClient.getInstance().reportGoodCommentData(GoodCommentInfo.getInstance().getChannel(), String.valueOf(GoodCommentInfo.getInstance().getUser_id()), this.type, String.valueOf(GoodCommentInfo.getInstance().getIs_screenshot()), new GoodCommentView$7$1(this));
    Looper.loop();
  }
  
  GoodCommentView$7(GoodCommentView view, String paramString) {
    this.view = view;
    this.type = paramString;
  }
}
