/*
 * Drives Play billing end to end, from AldUserSDK.pay through the GooglePay channel. PayRig
 * supplies the activity, a recorder of the game's pay callbacks, the captured data reports and the
 * SdkServer-backed order store. Each test builds a fresh PayRig in setUp and closes it in
 * tearDown, and calls init followed by idle before paying, so queued main-thread work has
 * finished. Tests that need a completed purchase point PaidBilling.install at GooglePay's
 * billingClient field. They then check the report map, the server's order status and how many
 * purchases are still owned.
 */
package com.cybenia.channel;

import static com.cybenia.sdk.PayRig.idle;
import static com.cybenia.sdk.PayRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.PaidBilling;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.PayRig;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.user.AldUserSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

/**
 * S8: Google Play billing through AldUserSDK and GooglePay, with the unpaid Play Store stand-in and,
 * where a test says so, the test-only paying one.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * Created anew for each test and closed after it, so no activity, report or server state
     * carries over between tests.
     */
    private PayRig mRig;

    @Before
    public void setUp() throws Exception {
        mRig = new PayRig();
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    @Test
    public void unpaidPlayStoreTellsTheGameNotPaid() {
        AldUserSDK.getInstance().init(mRig.activity, null);
        idle();
        // No paying billing client is installed, so the purchase never completes and the game's
        // only callback is pay:false for this order id.
        AldUserSDK.getInstance().pay(mRig.activity, order("ALD-UNPAID", "gem_pack"), "");
        idle();
        assertEquals("[pay:false:ALD-UNPAID]", mRig.game.toString());
    }

    @Test
    public void paidPurchaseIsReportedToTheServerThenConsumed() throws Exception {
        // The order is created on the server with its product and price, and the returned id is
        // what the server later marks as paid.
        String orderId = mRig.createOrder("gem_pack", 6.99);
        AldUserSDK.getInstance().init(mRig.activity, null);
        idle();
        PaidBilling playStore = PaidBilling.install(GooglePay.class, "billingClient");
        AldUserSDK.getInstance().pay(mRig.activity, order(orderId, "gem_pack"), "");
        // The server report completes off the main thread, so the test polls up to 3000 ms for it.
        // The following idle then delivers the game callback.
        assertTrue(waitFor(() -> mRig.reports.containsKey(AdvertStatusEnum.SDK_PAY_FINISH), 3000));
        idle();
        assertEquals("[pay:true:" + orderId + "]", mRig.game.toString());
        JSONObject report = mRig.reports.get(AdvertStatusEnum.SDK_PAY_FINISH);
        assertEquals(orderId, report.getString("ald_orderid"));
        // Both amounts come from the server order created at 6.99, and the currency reported is
        // USD.
        assertEquals("6.99", report.getString("amountUsd"));
        assertEquals("6.99", report.getString("amountReal"));
        assertEquals("USD", report.getString("currency"));
        assertEquals("paid", SdkServer.order(orderId).getString("status"));
        // Zero owned purchases means the purchase was consumed after the report succeeded.
        assertEquals(0, playStore.owned());
    }

    @Test
    public void failedReportLeavesThePurchaseToBeReplayed() throws Exception {
        String orderId = mRig.createOrder("gem_pack", 2.5);
        AldUserSDK.getInstance().init(mRig.activity, null);
        idle();
        PaidBilling playStore = PaidBilling.install(GooglePay.class, "billingClient");
        // Port 1 on loopback refuses connections, so reporting the purchase to the server fails.
        mRig.setting("SDK_URL", "http://127.0.0.1:1/");
        AldUserSDK.getInstance().pay(mRig.activity, order(orderId, "gem_pack"), "");
        // The condition is never true, so this is a plain 800 ms pause that lets the failed report
        // finish.
        waitFor(() -> false, 800);
        // After the failed report the purchase is still owned (not consumed) and the server order
        // stays in the created state.
        assertEquals(1, playStore.owned());
        assertEquals("created", SdkServer.order(orderId).getString("status"));

        mRig.setting("SDK_URL", mRig.sdkUrl);
        // With the URL restored, onResume replays the purchase that is still owned, reports it and
        // then consumes it.
        AldUserSDK.getInstance().onResume(mRig.activity);
        assertTrue(waitFor(() -> mRig.reports.containsKey(AdvertStatusEnum.SDK_PAY_FINISH), 3000));
        idle();
        // The OrderInfo passed to pay says 6.99, yet the report says 2.50. The amount follows the
        // server order created at 2.5, formatted with two decimals.
        assertEquals("2.50", mRig.reports.get(AdvertStatusEnum.SDK_PAY_FINISH).getString("amountUsd"));
        assertEquals(0, playStore.owned());
    }

    @Test
    public void disconnectedClientReconnectsBeforeTheFlow() {
        // Without the com.android.vending package the billing connection fails. The toast then
        // begins with the check-Play tips string, a newline and code:3, and the game receives no
        // callback.
        shadowOf(mRig.activity.getPackageManager()).removePackage("com.android.vending");
        AldUserSDK.getInstance().init(mRig.activity, null);
        idle();
        AldUserSDK.getInstance().pay(mRig.activity, order("ALD-RETRY", "gem_pack"), "");
        idle();
        String tips = mRig.activity.getString(mRig.activity.getResources().getIdentifier(
                "ald_check_google_play_tips", "string", mRig.activity.getPackageName()));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(tips + "\ncode:3,"));
        assertTrue(mRig.game.isEmpty());

        // After the package is reinstalled, the same pay call reconnects first and then reaches
        // the unpaid store, which answers pay:false.
        mRig.install("com.android.vending");
        AldUserSDK.getInstance().pay(mRig.activity, order("ALD-RETRY", "gem_pack"), "");
        idle();
        assertEquals("[pay:false:ALD-RETRY]", mRig.game.toString());
    }

    /**
     * Every order carries an amount of 6.99 whatever its id, so tests that expect a different
     * reported amount show that the amount is taken from elsewhere.
     */
    private static OrderInfo order(String orderId, String productId) {
        OrderInfo info = new OrderInfo();
        info.setAldOrderId(orderId);
        info.setChannelProductId(productId);
        info.setAmount(6.99);
        return info;
    }
}
