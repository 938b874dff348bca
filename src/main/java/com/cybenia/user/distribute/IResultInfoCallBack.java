/*
 * Single-method callback that receives a ResultInfo when an operation finishes.
 */
package com.cybenia.user.distribute;

import com.cybenia.common.model.ResultInfo;

public interface IResultInfoCallBack {
    void onResult(ResultInfo resultInfo);
}
