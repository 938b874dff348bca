/*
 * Tests the pay path against a fresh PayRig per test; setUp points webPay at the rig's server, and
 * tearDown closes the rig, restores mImpl and clears the pay extend module. Each test sends an
 * order through pay or showPayView and varies one thing: the channel, when mImpl is replaced by an
 * IChannel proxy; a coin pay_type in ext; a zero amount; a stopped server; game id 1160; or a
 * return deep link passed to onNewIntent. The webPay helper completes a web payment that other
 * tests build on, and order builds the OrderInfo.
 */
package com.cybenia.sdk;

import static com.cybenia.sdk.PayRig.idle;
import static com.cybenia.sdk.PayRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.cybenia.api.ApiClient;
import com.cybenia.common.MainModule;
import com.cybenia.common.callback.ObjCallBack;
import com.cybenia.common.distribute.IChannel;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.data.report.OrderReportManager;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.modules.payextend.RuStorePayModule;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.user.AldUserSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.SdkServer;

/**
 * S7: AldGameManger.pay -> GameSdkImpl.showPayView (order on the server, web pay, channel pay, coins,
 * refused order, game 1160); S9: pay returns through GameSdkImpl.onNewIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A new rig for each test, so its recorded lists start empty.
     */
    private PayRig mRig;

    @Before
    public void setUp() throws Exception {
        mRig = new PayRig();
        // Points web payment at the rig's own server, so the opened page URL starts with sdkUrl.
        InitResultInfo.getInstance().webPay = mRig.sdkUrl;
    }

    @After
    public void tearDown() throws Exception {
        mRig.close();
        // Some tests replace mImpl with a proxy, and the singleton outlives the test.
        PayRig.set(GameSdkImpl.getInstance(), GameSdkImpl.class, "mImpl", AldUserSDK.getInstance());
        // The RuStore test installs a module through MainModule.init; clearing it keeps later
        // tests off that path.
        PayRig.set(MainModule.getInstance(), MainModule.class, "mPayExtendModule", null);
    }

    @Test
    public void aldOrderIsCreatedThenPaidOnTheWebPage() throws Exception {
        OrderInfo info = webPay();
        String orderId = info.getAldOrderId();
        // The id is passed as the failure message, so a wrong prefix shows the actual value.
        assertTrue(orderId, orderId.startsWith("ALD"));
        assertEquals("gem_pack", info.getChannelProductId());
        assertEquals(4.99, info.getAmount(), 0);
        assertEquals(0, mRig.reports.get(AdvertStatusEnum.SDK_CREATE_ORDER).getInt("code"));
        assertEquals(orderId, mRig.reports.get(AdvertStatusEnum.CREATE_ORDER).getString("order_id"));
        assertEquals("web", mRig.reports.get(AdvertStatusEnum.PAY_START).getString("pay_channel"));
        Intent page = shadowOf(mRig.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Expected URL: sdkUrl, then "Wap/index?lang=en&order_id=<id>&version_code=<package
        // code>".
        assertEquals(mRig.sdkUrl + "Wap/index?lang=en&order_id=" + orderId + "&version_code="
                + ApiClient.packageCode(mRig.activity), page.getDataString());
        // The game hears pay:true once the page is opened, with no completed payment in between.
        assertEquals("[pay:true:" + orderId + "]", mRig.game.toString());
    }

    @Test
    public void anotherChannelPaysTheOrderItself() throws Exception {
        final List<String> channel = new CopyOnWriteArrayList<>();
        // A dynamic proxy stands in for the channel; it answers three methods, and every other
        // method returns null.
        PayRig.set(GameSdkImpl.getInstance(), GameSdkImpl.class, "mImpl", Proxy.newProxyInstance(
                IChannel.class.getClassLoader(), new Class<?>[]{IChannel.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPlatformName":
                            return "rustore";
                        // Calls the third argument back at once with RUB currency JSON; the test
                        // expects that string to reach pay and the order report.
                        case "orderCreateBefore":
                            ((ObjCallBack) args[2]).onFinish("{\"currency\":\"RUB\"}");
                            return null;
                        case "pay":
                            channel.add(((OrderInfo) args[1]).getAldOrderId() + " " + args[2]);
                            return null;
                        default:
                            return null;
                    }
                }));
        mRig.login();
        AldGameManger.getInstance().pay(mRig.activity, order(4.99, ""));
        assertTrue(waitFor(() -> !channel.isEmpty(), 3000));
        JSONObject created = mRig.reports.get(AdvertStatusEnum.CREATE_ORDER);
        assertEquals(created.getString("order_id") + " {\"currency\":\"RUB\"}", channel.get(0));
        assertEquals("RUB", created.getString("pay_currency"));
        assertEquals("rustore", mRig.reports.get(AdvertStatusEnum.PAY_START).getString("pay_channel"));
        // No browser page is opened, because the channel takes the payment.
        assertNull(shadowOf(mRig.activity).getNextStartedActivity());
    }

    @Test
    public void platformCoinsPayTheOrderAndHeldPaidOrdersAreReported() throws Exception {
        // Finishes an earlier order first; the test later expects it to be reported as
        // SDK_PAY_FINISH.
        OrderReportManager.getInstance().finishOrder(mRig.activity, "ALD-EARLIER", null);
        // Clearing mContext stands for a restart of the manager, as its own comment says.
        PayRig.set(OrderReportManager.getInstance(), OrderReportManager.class, "mContext", null); // restart
        // 1000 coins, so the 4.99 order can be paid in coins.
        SdkServer.addCoins(mRig.login(), 1000);
        AldGameManger.getInstance().pay(mRig.activity, order(4.99, "{\"pay_type\":\"coin\"}"));
        assertTrue(waitFor(() -> mRig.reports.containsKey(AdvertStatusEnum.CREATE_ORDER), 3000));
        String orderId = mRig.reports.get(AdvertStatusEnum.CREATE_ORDER).getString("order_id");
        assertEquals("coin_paid", SdkServer.order(orderId).getString("status"));
        assertEquals("ALD-EARLIER", mRig.reports.get(AdvertStatusEnum.SDK_PAY_FINISH).getString("ald_orderid"));
        // A coin payment is expected to start no external pay channel, so no PAY_START is
        // recorded.
        assertFalse(mRig.reports.containsKey(AdvertStatusEnum.PAY_START));
        assertNull(shadowOf(mRig.activity).getNextStartedActivity());
    }

    @Test
    public void refusedOrderShowsTheServerMessage() throws Exception {
        mRig.login();
        // Amount 0 is expected to be refused; the toast must carry the server's message word for
        // word.
        AldGameManger.getInstance().pay(mRig.activity, order(0, ""));
        assertTrue(waitFor(() -> mRig.reports.containsKey(AdvertStatusEnum.SDK_CREATE_ORDER), 3000));
        assertEquals("the order needs a product and an amount", ShadowToast.getTextOfLatestToast());
        assertFalse(mRig.reports.containsKey(AdvertStatusEnum.CREATE_ORDER));
        // A refused order tells the game nothing.
        assertTrue(mRig.game.isEmpty());
    }

    @Test
    public void unreadableOrderAnswerTellsTheGameNotPaid() throws Exception {
        // An empty server answer is expected to give pay:false with a null order id.
        new OrderCreateCallBack(GameSdkImpl.getInstance(), order(4.99, ""), "").onFinish("");
        assertEquals("[pay:false:null]", mRig.game.toString());
        mRig.login();
        // With the server stopped, order creation fails; a second pay:false is expected.
        SdkServer.stop();
        AldGameManger.getInstance().pay(mRig.activity, order(4.99, ""));
        assertTrue(waitFor(() -> mRig.game.size() == 2, 5000));
        assertEquals("pay:false:null", mRig.game.get(1));
    }

    @Test
    public void game1160HearsNotPaidFirst() throws Exception {
        // close() restores this setting after the test.
        mRig.setting("GAME_GAMEID", "1160");
        mRig.login();
        OrderInfo info = order(4.99, "");
        // The callback passed here is expected to hear false first, then the SDK callback hears
        // false and then true for the same order.
        GameSdkImpl.getInstance().showPayView(mRig.activity, info, success -> mRig.game.add("payResult:" + success));
        assertTrue(waitFor(() -> mRig.game.size() == 3, 3000));
        String orderId = info.getAldOrderId();
        assertEquals("[payResult:false, pay:false:" + orderId + ", pay:true:" + orderId + "]", mRig.game.toString());
    }

    @Test
    public void originReturnPaysTheKeptOrderThroughTheChannelAfterASecond() throws Exception {
        // AldUserSDK is initialised with a null callback before the web payment.
        AldUserSDK.getInstance().init(mRig.activity, null);
        OrderInfo info = webPay();
        GameSdkImpl.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("prinodor://pay?pay=origin")));
        idle();
        // Running the looper right after the link adds nothing beyond the web pay result.
        assertEquals(1, mRig.game.size());
        // Moves the looper clock on one second, so work delayed by that long runs and adds
        // pay:false.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("pay:false:" + info.getAldOrderId(), mRig.game.get(1));
    }

    @Test
    public void rustoreReturnHandsTheOrderToThePayExtendModule() throws Exception {
        // Enables module pay so that MainModule.init provides a RuStorePayModule.
        mRig.setting("ENABLE_CLIENT_MODULE_PAY", "true");
        MainModule.getInstance().init(RuntimeEnvironment.getApplication());
        RuStorePayModule module = MainModule.getInstance().getPayExtendModule();
        module.init(mRig.activity);
        // With no kept order, the link that follows is expected to produce no pay request.
        GameSdkImpl.getInstance().mOrderInfo = null;   // a link back before any order: nothing to pay
        GameSdkImpl.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("prinodor://pay?pay=rustore")));
        assertTrue(module.payRequests.isEmpty());
        OrderInfo info = webPay();
        GameSdkImpl.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("prinodor://pay?pay=rustore")));
        idle();
        // The request must carry the kept order's id, product, amount and user id.
        JSONObject asked = module.payRequests.get(0);
        assertEquals(info.getAldOrderId(), asked.getString("order_id"));
        assertEquals("gem_pack", asked.getString("channel_product_id"));
        assertEquals(4.99, asked.getDouble("amount_pay"), 0);
        assertEquals(info.getUid(), asked.getString("user_id"));
        assertEquals("pay:false:" + info.getAldOrderId(), mRig.game.get(1));
    }

    /** A logged-in player's order paid on the web page (game told pay:true). */
    private OrderInfo webPay() throws Exception {
        // An empty ext asks for no particular pay type, so the order goes to the web page.
        OrderInfo info = order(4.99, "");
        // login() registers a new account on each call; the uid is that account's id.
        info.setUid(mRig.login());
        AldGameManger.getInstance().pay(mRig.activity, info);
        // Waits only for the first game entry, which is the web page's pay:true.
        assertTrue(waitFor(() -> !mRig.game.isEmpty(), 3000));
        return info;
    }

    private static OrderInfo order(double amount, String ext) {
        OrderInfo info = new OrderInfo();
        // nanoTime makes each cp order id differ between calls.
        info.setCpOrderId("cp-" + System.nanoTime());
        info.setProducId("gem_pack");
        info.setProductDesc("60 gems");
        info.setAmount(amount);
        info.setExt(ext);
        return info;
    }
}
