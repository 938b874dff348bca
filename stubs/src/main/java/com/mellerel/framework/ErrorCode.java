// Stand-in for the platform framework's result codes, com.mellerel.framework.ErrorCode.
package com.mellerel.framework;

public class ErrorCode {
    public static final int SUCCESS = 1;
    public static final int INIT_FAILED = -10004;
}
