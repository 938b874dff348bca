// Stand-in for the platform framework's order-id callback, com.mellerel.bcore.platform.internal.callback.IOrderCallback.
package com.mellerel.bcore.platform.internal.callback;

public interface IOrderCallback {
    void onFinish(int statusCode, String errMsg, String orderId);
}
