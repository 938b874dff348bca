package com.cybenia.base.callback;

/**
 * Result of an HTTP post: the status code (-1 when no answer came), the body and the exception, if any.
 */
public class ResultInfo {
    public int code = -1;
    public String data;
    public Exception exception;
}
