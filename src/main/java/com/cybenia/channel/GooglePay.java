package com.cybenia.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cybenia.base.tools.futils.Logger;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.InnerOrderInfo;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.iap.IapManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class GooglePay {
    /**
     * Counts the one-second readiness polls and is never reset, so across this object's lifetime
     * at most 11 polls are scheduled (checkNum 0 through 10); the polling only logs.
     */
    private int checkNum = 0;
    /**
     * Static and shared by every caller; startGoogle replaces it with a new client whenever the
     * current one is not connected.
     */
    private static BillingClient billingClient;

    public static GooglePay getInstance() {
        return GooglePay.Instance.instance;
    }

    private GooglePay() {
    }

    /**
     * 初始化 google支付
     */
    public void startGoogle() {
        // Returns early only when the client is already connected; a client that exists but is
        // disconnected gets replaced by a new one below.
        Logger.d("startGoogle()");
        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            Logger.d("billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED");
            return;
        }
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // This listener receives the final outcome of every launchBillingFlow call, and
                // InnerOrderInfo's singleton identifies the order being reported.
                Logger.d("billingResult.getResponseCode():" + billingResult.getResponseCode() + " billingResult .getDebugMessage():" + billingResult.getDebugMessage());
                switch (billingResult.getResponseCode()) {
                    // Success is reported to the game for the current order first; each returned
                    // purchase then goes through notifyApi for server notification and
                    // consumption.
                    case BillingClient.BillingResponseCode.OK:
                        //支付成功
                        GameSdkImpl.getInstance().onPayCallBack(true, InnerOrderInfo.getInstance());
                        if (purchases != null && !purchases.isEmpty()) {
                            for (Purchase purchase : purchases) {
                                notifyApi(purchase);
                            }
                        }
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        //用户取消
                        GameSdkImpl.getInstance().onPayCallBack(false, InnerOrderInfo.getInstance());
                        break;
                    // No pay callback is sent here; the purchases already owned are passed to
                    // notifyApi so they are reported to the server and consumed, which frees the
                    // product to be bought again.
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        Logger.e("BillingClient:" + billingResult.toString());
                        //已拥有该商品，直接进行补单
                        if (purchases != null && !purchases.isEmpty()) {
                            for (Purchase purchase : purchases) {
                                notifyApi(purchase);
                            }
                        }
                        break;
                    // Any other response code counts as a failed payment, and the library's debug
                    // message is shown in a toast.
                    default:
                        GameSdkImpl.getInstance().onPayCallBack(false, InnerOrderInfo.getInstance());
                        Utils.ToastUtil.show(billingResult.getDebugMessage());
                        break;
                }
            }
        };
        // The Billing library's builder needs pending purchases enabled before build(), and here
        // that is done for one-time products only.
        billingClient = BillingClient.newBuilder(GameSdkImpl.getInstance().mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts().build())
                .build();
        Logger.d("billingClient.startConnection");
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(GameSdkImpl.getInstance().mActivity);

        // Without Play services the new client is kept but never connected, so a later
        // launchBillingFlow goes through reStartConnectionGoogle instead.
        if (resultCode != ConnectionResult.SUCCESS) {
            Logger.d("apiAvailability.getErrorDialog(GameSdkImpl.getInstance().mActivity, resultCode, 9000)");
            return;
        }
        Logger.d("Google Play 服务可用");
        // The connection is started from the activity's UI thread.
        GameSdkImpl.getInstance().mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    Logger.d("billingClient==null");
                }
                Logger.d("  billingClient.isReady()" + billingClient.isReady());
                // The readiness polling runs in parallel with startConnection below and only logs;
                // nothing waits on it.
                checkBillingClientIsReady();
                billingClient.startConnection(new BillingClientStateListener() {

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        Logger.d("google billingClient.startConnection google startConnection：" + billingResult.getResponseCode());
                        // After a successful setup, owned purchases are queried so that any left
                        // unconsumed earlier are reported and consumed.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                        queryPurchases();
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A disconnect is only logged; reconnection happens lazily the next time
                        // launchBillingFlow finds the client disconnected.
                        Logger.d("google billingClient.onBillingServiceDisconnected");
                    }
                });
            }
        });
    }

    private void checkBillingClientIsReady() {
        Logger.d("  billingClient.isReady()" + billingClient.isReady());
        if (checkNum > 10) {
            return;
        }
        if (!billingClient.isReady()) {
            // A Handler built with no arguments binds to the current thread's looper, which here
            // is the UI thread from startGoogle's Runnable, so every repeat poll also runs on that
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkNum++;
                    checkBillingClientIsReady();
                }
            }, 1000);
        }
    }


    /**
     * The code parameter is the game order id, which ends up as the purchase's profile id; with no
     * client the call returns and the game gets no pay callback.
     */
    public void launchBillingFlow(final String code, final String cpAmount, final String productId) {
        if (billingClient == null) {
            return;
        }
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {

            querySkuPurchaseAndLaunchBillingFlow(code, cpAmount, productId);
        } else {
            // When the client is disconnected, it reconnects first and only starts the purchase if
            // setup succeeds.
            reStartConnectionGoogle(code, cpAmount, productId);
        }
    }


    /**
     * Looks up exactly one INAPP product by id and hands the returned list to startPay.
     */
    private void querySkuPurchaseAndLaunchBillingFlow(final String order, final String cpAmount, final String productId) {
        Logger.d("querySkuPurchaseAndLaunchBillingFlow()");
        //查询你的商品详情
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(productId)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();


        //查询商品信息
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult queryProductDetailsResult) {
                        // The response code is only logged; startPay receives whatever list came
                        // back, and an empty list ends the flow there.
                        Logger.d("onProductDetailsResponse()" + billingResult.toString());
                        //返回查询结果
                        startPay(GameSdkImpl.getInstance().mActivity, queryProductDetailsResult.getProductDetailsList(), order, cpAmount, productId);
                    }
                });
    }

    // 拉起谷歌支付界面并支付
    private void startPay(Activity activity, List<ProductDetails> productDetailsList, String order, String cpAmount, String productId) {
        // An empty list, for example from an unknown product id, returns without any pay callback,
        // so the game hears nothing for that attempt.
        Logger.d("startPay productDetailsList" + productDetailsList.size());
        if (productDetailsList.isEmpty()) {
            return;
        }
        //商品详情集合
        ProductDetails productDetails = productDetailsList.get(0);
        // Only the first product detail is used, because the query above asked for a single
        // product.
        Logger.d("startPay.productDetails:" + productDetails.toString());
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                .build()
                );

        // The amount and product id are packed into the account id, e.g. cpAmount "600" and
        // productId "gold_pack" give "600,gold_pack", and the order goes into the profile id;
        // notifyApi reverses this when the purchase comes back.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(cpAmount + "," + productId)
                .setObfuscatedProfileId(order)
                .build();
        //回调结果在purchasesUpdatedListener中处理
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        // Only whether the purchase screen could be launched is known here; the payment's outcome
        // arrives later in onPurchasesUpdated.
        Logger.d("billingResult.getResponseCode():" + billingResult.getResponseCode() + billingResult.toString());
    }


    /**
     * 两种谷歌订单补单方式通知api
     */
    private void notifyApi(Purchase purchase) {
        // Purchases with an empty account id, or with one that has no comma, are consumed straight
        // away with no server call. Purchases tagged with a comma are reported to the server first
        // and consumed only on success, so a failed notification leaves them owned for the next
        // queryPurchases to retry.
        Logger.d("consumeProduct()");
        if (TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
            googleApiConsumeProduct(purchase);
            return;
        }
        if (purchase.getAccountIdentifiers().getObfuscatedAccountId().contains(",")) {
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            String accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            // For "600,gold_pack" this gives gold "600" and productId "gold_pack"; the Play order
            // id and purchase token go to the server alongside them.
            String[] ids = accountId.split(",");
            String gold = ids[0];
            String productId = ids[1];


            IapManager.apiCurrentGoogleNotify(orderId, purchase.getPackageName(), productId,
                    gold,
                    purchase.getOrderId(), purchase.getPurchaseToken(), new IResultInfoCallBack() {
                        @Override
                        public void onResult(ResultInfo resultInfo) {
                            // Only server code 0 triggers consumption; any other code leaves the
                            // purchase owned and unconsumed.
                            if (resultInfo.code == 0) {
                                googleApiConsumeProduct(purchase);
                            }
                        }
                    });
        } else {
            googleApiConsumeProduct(purchase);
        }
    }

    private void googleApiConsumeProduct(final Purchase purchase) {
        // Consuming the purchase token lets the same product be bought again; the outcome of the
        // consume call is only logged.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        //消耗商品
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // Looper.myLooper() is logged to show which thread the consume callback arrived
                // on.
                Logger.d("谷歌消耗商品 结果回调 " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage() + " 线程：" + Looper.myLooper());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.d("谷歌消耗商品成功" + outToken + " purchase.getSkus().toString():" + purchase.getSkus().get(0).toString());
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    private void reStartConnectionGoogle(final String orderId, final String cpAmount, final String productId) {
        // Reconnects and then continues straight into the product query and purchase; if the
        // client is already connected, the call does nothing at all.
        Logger.d("reStartConnectionGoogle() ");
        if (billingClient == null) {
            return;
        }
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Logger.d("reStartConnectionGoogle billingClient.startConnection google startConnection：" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    // On failure a localized tip, looked up by the resource name
                    // ald_check_google_play_tips, is toasted together with the response code and
                    // message, and the game gets no pay callback.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        querySkuPurchaseAndLaunchBillingFlow(orderId, cpAmount, productId);
                    } else {
                        //连接失败
                        com.cybenia.base.tools.Utils.ToastUtil.show(GameSdkImpl.getInstance().mApplicationContext,
                                GameSdkImpl.getInstance().mApplicationContext.getString(com.cybenia.base.tools.Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_check_google_play_tips"))
                                        + "\ncode:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    Logger.d("reStartConnectionGoogle billingClient.onBillingServiceDisconnected");
                }
            });

            return;
        }

    }


    public void queryPurchases() {
        // Lists the owned INAPP purchases, which are the ones not yet consumed, and passes each
        // one through notifyApi; a failed query is ignored.
        Logger.d("queryPurchases()");
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();


        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(
                            BillingResult billingResult, List<Purchase> purchases) {
                        Logger.d("queryPurchases()-->onQueryPurchasesResponse:" + "Message=" + billingResult.getDebugMessage() + " code=" + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                            // 查询失败，不处理
                        } else {
                            // 处理已购买内容列表
                            Logger.d("queryPurchases()-->onQueryPurchasesResponse-->谷歌查询到需要补单单号数量:" + String.valueOf(purchases.size()));
                            // Purchases found here get the same notify-and-consume handling as new
                            // ones, but no onPayCallBack is sent.
                            for (Purchase purchase : purchases) {
                                notifyApi(purchase);
                            }
                        }
                    }
                }
        );
    }


    public void onStart() {
        // Before startGoogle has built a client there is nothing to query.
        if (billingClient == null) {
            return;
        }
        queryPurchases();
    }

    public void onResume() {

        if (billingClient == null) {
            return;
        }
        // The query is skipped while a connection is still being set up; the setup listener in
        // startGoogle runs its own query once the client connects.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
            return;
        }

        queryPurchases();
    }

    public void onDestroy() {
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization is thread-safe.
     */
    private static class Instance {
        private static final GooglePay instance = new GooglePay();
    }
}
