// Stand-in for Google Play Billing Library 8: com.android.billingclient.api.PendingPurchasesParams
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    final boolean mOneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) {
        mOneTimeProducts = oneTimeProducts;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The library's builder also offers enablePrepaidPlans, which this stub lacks.
     */
    public static final class Builder {
        private boolean mOneTimeProducts;

        public Builder enableOneTimeProducts() {
            mOneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            if (!mOneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new PendingPurchasesParams(true);
        }
    }
}
