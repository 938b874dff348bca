/*
 * Receives HttpUtil's POST outcome, on the pool thread, as one ResultInfo.
 */
package com.cybenia.base.callback;

public interface ResultInfoCallBack {
    void onFinish(ResultInfo resultInfo);
}
