// Stand-in for Google Play Billing Library 8: the client BillingClient.Builder builds, talking to a Play Store
// that takes no payment: it connects where the Play Store app is installed, finds every product asked for,
// ends each purchase flow unpaid (USER_CANCELED) and owns nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class BillingClientImpl extends BillingClient {
    static final String PLAY_STORE_PACKAGE = "com.android.vending";

    final Context mContext;
    final PurchasesUpdatedListener mListener;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Purchases the account owns; the stand-in never adds one. */
    final List<Purchase> mOwned = new ArrayList<>();
    volatile int mState = ConnectionState.DISCONNECTED;

    BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    @Override
    public int getConnectionState() {
        return mState;
    }

    @Override
    public boolean isReady() {
        return mState == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        if (isReady()) {
            mHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        mState = ConnectionState.CONNECTING;
        mHandler.post(() -> {
            boolean hasPlayStore;
            try {
                // Only the Play Store package is looked up; unlike the library, no billing service
                // is bound, so onBillingServiceDisconnected is never called and CONNECTED never
                // drops.
                mContext.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
                hasPlayStore = true;
            } catch (PackageManager.NameNotFoundException e) {
                hasPlayStore = false;
            }
            if (hasPlayStore) {
                mState = ConnectionState.CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            } else {
                mState = ConnectionState.DISCONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        });
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        final BillingResult billingResult;
        if (isReady()) {
            for (QueryProductDetailsParams.Product product : params.mProducts) {
                // Each requested id yields a detail holding just id and type, while the library
                // returns only products set up in Play Console, with title, price and offer data.
                found.add(new ProductDetails(product.mProductId, product.mProductType));
            }
            billingResult = result(BillingResponseCode.OK, "");
        } else {
            billingResult = disconnected();
        }
        mHandler.post(() -> listener.onProductDetailsResponse(billingResult, new QueryProductDetailsResult(found)));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        // Unlike the library, no purchase screen appears; the OK returned here is followed only by
        // the posted cancel.
        finishFlow(activity, params);
        return result(BillingResponseCode.OK, "");
    }

    /**
     * The player closes the purchase screen: this Play Store takes no payment.
     */
    void finishFlow(Activity activity, BillingFlowParams params) {
        mHandler.post(() -> mListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "No payment was made."), null));
    }

    @Override
    public void consumeAsync(final ConsumeParams consumeParams, final ConsumeResponseListener listener) {
        BillingResult billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        if (!isReady()) {
            billingResult = disconnected();
        } else {
            synchronized (mOwned) {
                for (Iterator<Purchase> it = mOwned.iterator(); it.hasNext(); ) {
                    if (it.next().getPurchaseToken().equals(consumeParams.mPurchaseToken)) {
                        it.remove();
                        billingResult = result(BillingResponseCode.OK, "");
                        break;
                    }
                }
            }
        }
        final BillingResult answer = billingResult;
        mHandler.post(() -> listener.onConsumeResponse(answer, consumeParams.mPurchaseToken));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>();
        final BillingResult billingResult;
        if (isReady()) {
            synchronized (mOwned) {
                owned.addAll(mOwned);
            }
            billingResult = result(BillingResponseCode.OK, "");
        } else {
            billingResult = disconnected();
        }
        mHandler.post(() -> listener.onQueryPurchasesResponse(billingResult, owned));
    }
}
