// Stand-in for the platform framework's login verification callback, com.mellerel.framework.platform.IVerifyCallBack.
package com.mellerel.framework.platform;

public interface IVerifyCallBack {
    void callBack(int code, String msg);
}
