/*
 * Callback that is handed one untyped result object through onFinish.
 */
package com.cybenia.common.callback;

public interface ObjCallBack {
    void onFinish(Object obj);
}
