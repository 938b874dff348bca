// Stand-in for the platform framework's server requests, com.mellerel.bcore.platform.internal.PlatformHttp.
package com.mellerel.bcore.platform.internal;

import android.text.TextUtils;

import com.mellerel.bcore.platform.internal.callback.IOrderCallback;

import java.util.Arrays;

public class PlatformHttp {
    private static final int STATUS_OK = 1;
    private static final int STATUS_NO_ACCOUNT = -10201;

    /**
     * Asks the platform's server for an order id, answered as that server would: status 1 and an
     * order id made from the request; another status and its message when the request lacks the
     * account.
     */
    public static void getOrderId(float price, String accountId, String sdkId, String serverId, int orientation, String deviceId, String productId, String productName, String roleId, String timestamp, String callbackInfo, IOrderCallback callback) {
        if (TextUtils.isEmpty(accountId)) {
            callback.onFinish(STATUS_NO_ACCOUNT, "accountId is empty", null);
            return;
        }
        int hash = Arrays.hashCode(new Object[]{price, accountId, sdkId, serverId, deviceId, productId, roleId, callbackInfo});
        String orderId = "MR" + timestamp + Integer.toHexString(hash & 0x7fffffff);
        callback.onFinish(STATUS_OK, "success", orderId);
    }
}
