/*
 * Reports success or failure as text; HttpUtil's GET uses it.
 */
package com.cybenia.base.callback;

public interface ResultCallBack {
    void onSuccess(String result);

    void onFailed(String error);
}
