package com.cybenia.common.model;

/**
 * Result of an SDK call: code 0 is success, data is JSON text, msg the message to show.
 */
public class ResultInfo {
    public int code = -1;
    public String data;
    public String msg;

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", data=" + data + ", msg=" + msg + "}";
    }
}
