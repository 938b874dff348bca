package com.cybenia.api;

/**
 * Receives the SDK server's raw JSON answer (null when no answer came).
 */
public interface ApiCallBack {
    void onFinish(String response);
}
