package com.cybenia.sdk.model;

/**
 * The order being paid, kept for the pay callback.
 */
public class InnerOrderInfo {
    private static final InnerOrderInfo INSTANCE = new InnerOrderInfo();
    private OrderInfo mOrderInfo;

    public static InnerOrderInfo getInstance() {
        return INSTANCE;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
    }

    public OrderInfo toOrderInfo() {
        return mOrderInfo;
    }
}
