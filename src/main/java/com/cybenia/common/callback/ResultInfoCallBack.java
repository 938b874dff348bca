/*
 * Callback that receives a finished call's ResultInfo through onFinish.
 */
package com.cybenia.common.callback;

import com.cybenia.common.model.ResultInfo;

public interface ResultInfoCallBack {
    void onFinish(ResultInfo resultInfo);
}
