package com.cybenia.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.PaidBilling;
import com.cybenia.api.ApiClient;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.common.MainModule;
import com.cybenia.common.module.DataReportModule;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.user.AldUserSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.SdkServer;

/**
 * S8: Google Play billing through AldUserSDK and GooglePay, with the unpaid Play Store stand-in and,
 * where a test says so, the test-only paying one.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private final List<String> mGame = new CopyOnWriteArrayList<>();
    private final Map<AdvertStatusEnum, JSONObject> mReports = new ConcurrentHashMap<>();
    private Activity mActivity;
    private String mSdkUrl;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSdkImpl sdk = GameSdkImpl.getInstance();
        sdk.mActivity = mActivity;
        sdk.mApplicationContext = mActivity.getApplicationContext();
        sdk.mSdkCallback = new AldGameManger.SDKCallback() {
            public void onInitFinished(boolean success) { }
            public void onLoginFinished(boolean success, AldUserData data) { }
            public void onLogout() { }
            public void onExit(boolean success) { }
            public void onPayFinished(boolean success, OrderInfo info) {
                mGame.add("pay:" + success + ":" + (info == null ? null : info.getAldOrderId()));
            }
        };
        set(MainModule.getInstance(), MainModule.class, "mDataReportModule", new DataReportModule() {
            @Override
            public void notifyAdvertReport(Context context, AdvertStatusEnum status, JSONObject data) {
                mReports.put(status, data == null ? new JSONObject() : data);
            }
        });
        set(null, GooglePay.class, "billingClient", null);
        install("com.google.android.gms");
        install("com.android.vending");
        mSdkUrl = ConfigINIUtil.getConfigValue(mActivity, com.cybenia.base.tools.parmas.ConfigKey.SDK_URL, "");
        SdkServer.ensureStarted();
    }

    @After
    public void tearDown() {
        ConfigINIUtil.VALUES.put("SDK_URL", mSdkUrl);
    }

    @Test
    public void unpaidPlayStoreTellsTheGameNotPaid() {
        AldUserSDK.getInstance().init(mActivity, null);
        idle();
        AldUserSDK.getInstance().pay(mActivity, order("ALD-UNPAID", "gem_pack"), "");
        idle();
        assertEquals("[pay:false:ALD-UNPAID]", mGame.toString());
    }

    @Test
    public void paidPurchaseIsReportedToTheServerThenConsumed() throws Exception {
        String orderId = createOrder("gem_pack", 6.99);
        AldUserSDK.getInstance().init(mActivity, null);
        idle();
        PaidBilling playStore = PaidBilling.install(GooglePay.class, "billingClient");
        AldUserSDK.getInstance().pay(mActivity, order(orderId, "gem_pack"), "");
        assertTrue(waitFor(() -> mReports.containsKey(AdvertStatusEnum.SDK_PAY_FINISH)));
        idle();
        assertEquals("pay:true:" + orderId, mGame.get(0));
        JSONObject report = mReports.get(AdvertStatusEnum.SDK_PAY_FINISH);
        assertEquals(orderId, report.getString("ald_orderid"));
        assertEquals("6.99", report.getString("amountUsd"));
        assertEquals("6.99", report.getString("amountReal"));
        assertEquals("USD", report.getString("currency"));
        assertEquals("paid", SdkServer.order(orderId).getString("status"));
        assertEquals(0, playStore.owned());
    }

    @Test
    public void failedReportLeavesThePurchaseToBeReplayed() throws Exception {
        String orderId = createOrder("gem_pack", 2.5);
        AldUserSDK.getInstance().init(mActivity, null);
        idle();
        PaidBilling playStore = PaidBilling.install(GooglePay.class, "billingClient");
        ConfigINIUtil.VALUES.put("SDK_URL", "http://127.0.0.1:1/");
        AldUserSDK.getInstance().pay(mActivity, order(orderId, "gem_pack"), "");
        waitFor(() -> false, 800);
        assertEquals(1, playStore.owned());
        assertEquals("created", SdkServer.order(orderId).getString("status"));

        ConfigINIUtil.VALUES.put("SDK_URL", mSdkUrl);
        AldUserSDK.getInstance().onResume(mActivity);
        assertTrue(waitFor(() -> mReports.containsKey(AdvertStatusEnum.SDK_PAY_FINISH)));
        idle();
        assertEquals(0, playStore.owned());
    }

    @Test
    public void disconnectedClientReconnectsBeforeTheFlow() {
        shadowOf(mActivity.getPackageManager()).removePackage("com.android.vending");
        AldUserSDK.getInstance().init(mActivity, null);
        idle();
        AldUserSDK.getInstance().pay(mActivity, order("ALD-RETRY", "gem_pack"), "");
        idle();
        String tips = mActivity.getString(mActivity.getResources().getIdentifier("ald_check_google_play_tips", "string", mActivity.getPackageName()));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(tips + "\ncode:3,"));
        assertTrue(mGame.isEmpty());

        install("com.android.vending");
        AldUserSDK.getInstance().pay(mActivity, order("ALD-RETRY", "gem_pack"), "");
        idle();
        assertEquals("[pay:false:ALD-RETRY]", mGame.toString());
    }

    private static OrderInfo order(String orderId, String productId) {
        OrderInfo info = new OrderInfo();
        info.setAldOrderId(orderId);
        info.setChannelProductId(productId);
        info.setAmount(6.99);
        return info;
    }

    /** A logged-in user's order on the SDK server stand-in. */
    private String createOrder(String productId, double amount) throws Exception {
        final String[] answer = new String[1];
        ApiClient.getInstance().login("payer" + System.nanoTime() % 100000, "secret1", r -> answer[0] = r);
        assertTrue(waitFor(() -> answer[0] != null));
        String userId = new JSONObject(ApiClient.getInstance().decryptResponseResult(answer[0])).getString("user_id");
        OrderInfo info = new OrderInfo();
        info.setProducId(productId);
        info.setAmount(amount);
        answer[0] = null;
        ApiClient.getInstance().apiOrderCreate(userId, info, "ald", "", r -> answer[0] = r);
        assertTrue(waitFor(() -> answer[0] != null));
        return new JSONObject(ApiClient.getInstance().decryptResponseResult(answer[0])).getString("order_id");
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(mActivity.getPackageManager()).installPackage(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return waitFor(done, 3000);
    }

    /** Runs the main looper until done holds, at most ms of wall time. */
    private static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static void set(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
