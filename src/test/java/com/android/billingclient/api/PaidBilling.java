package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;

/**
 * Test-only: a Play Store that takes the payment. Each flow ends in a purchase of its product,
 * carrying the flow's account and profile ids, which the account then owns until consumed.
 */
public final class PaidBilling extends BillingClientImpl {

    private PaidBilling(BillingClientImpl unpaid) {
        super(unpaid.mContext, unpaid.mListener);
        mState = unpaid.mState;
    }

    /** Replaces the client held in the static field of owner with a paying one; returns it. */
    public static PaidBilling install(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        PaidBilling paid = new PaidBilling((BillingClientImpl) f.get(null));
        f.set(null, paid);
        return paid;
    }

    /** Number of purchases the account owns and has not consumed. */
    public int owned() {
        return mOwned.size();
    }

    @Override
    void finishFlow(Activity activity, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", mContext.getPackageName())
                    .put("productId", params.mProductDetailsParams.get(0).mProductDetails.getProductId())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.mObfuscatedAccountId)
                    .put("obfuscatedProfileId", params.mObfuscatedProfileId);
            final Purchase purchase = new Purchase(json.toString(), "");
            mOwned.add(purchase);
            mHandler.post(() -> mListener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
