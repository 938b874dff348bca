/*
 * Callback that receives a single string result through onSuccess.
 */
package com.cybenia.common.callback;

public interface ResultCallBack {
    void onSuccess(String result);
}
