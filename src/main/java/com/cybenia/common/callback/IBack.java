/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.cybenia.common.callback;

public interface IBack {
    void callBack();
}
