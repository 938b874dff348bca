package com.cybenia.common.callback;

/**
 * Callback of the extended features handed to a channel (customer service, Facebook share).
 */
public interface ExtendCallBack {
}
