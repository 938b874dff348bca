package com.cybenia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.cybenia.api.ApiClient;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.channel.GooglePay;
import com.cybenia.common.MainModule;
import com.cybenia.common.module.DataReportModule;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.user.AldUserSDK;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.SdkServer;

/**
 * The SDK on its own "ald" channel, Play services and the Play Store
 * installed, the SDK server stand-in running; keeps what the game hears and what is reported. Not a test.
 */
public class PayRig {
    /** What the game heard: "pay:<success>:<order id>". */
    public final List<String> game = new CopyOnWriteArrayList<>();
    public final Map<AdvertStatusEnum, JSONObject> reports = new ConcurrentHashMap<>();
    public final Activity activity;
    /** SDK_URL while the rig runs. */
    public final String sdkUrl;
    private final Map<String, String> mSettings = new HashMap<>();

    public PayRig() throws Exception {
        GameSdkImpl sdk = GameSdkImpl.getInstance();
        sdk.mApplicationContext = RuntimeEnvironment.getApplication();
        set(sdk, GameSdkImpl.class, "mImpl", AldUserSDK.getInstance());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.mActivity = activity;
        sdk.mSdkCallback = new AldGameManger.SDKCallback() {
            public void onInitFinished(boolean success) { }
            public void onLoginFinished(boolean success, AldUserData data) { }
            public void onLogout() { }
            public void onExit(boolean success) { }
            public void onPayFinished(boolean success, OrderInfo info) {
                game.add("pay:" + success + ":" + (info == null ? null : info.getAldOrderId()));
            }
        };
        set(MainModule.getInstance(), MainModule.class, "mDataReportModule", new DataReportModule() {
            @Override
            public void notifyAdvertReport(Context context, AdvertStatusEnum status, JSONObject data) {
                reports.put(status, data == null ? new JSONObject() : data);
            }
        });
        set(null, GooglePay.class, "billingClient", null);
        install("com.google.android.gms");
        install("com.android.vending");
        // A server of its own on a free port of the setting's host: another process may hold the usual one.
        Uri url = Uri.parse(ConfigINIUtil.getConfigValue(activity, ConfigKey.SDK_URL, ""));
        try (ServerSocket free = new ServerSocket(0)) {
            sdkUrl = "http://" + url.getHost() + ":" + free.getLocalPort() + "/";
        }
        SdkServer.stop();
        setting("SDK_URL", sdkUrl);
        SdkServer.ensureStarted();
    }

    /** Changes a setting until {@link #close}. */
    public void setting(String key, String value) {
        if (!mSettings.containsKey(key)) {
            mSettings.put(key, ConfigINIUtil.VALUES.get(key));
        }
        ConfigINIUtil.VALUES.put(key, value);
    }

    public void close() {
        SdkServer.stop();
        for (Map.Entry<String, String> entry : mSettings.entrySet()) {
            if (entry.getValue() == null) {
                ConfigINIUtil.VALUES.remove(entry.getKey());
            } else {
                ConfigINIUtil.VALUES.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Registers a new account on the server and logs it in as the SDK user; returns its user id. */
    public String login() throws Exception {
        final String[] answer = new String[1];
        ApiClient.getInstance().login("payer" + System.nanoTime() % 1000000, "secret1", r -> answer[0] = r);
        waitFor(() -> answer[0] != null, 3000);
        String userId = new JSONObject(ApiClient.getInstance().decryptResponseResult(answer[0])).getString("user_id");
        AldUserData.getInstance().setUserId(userId);
        return userId;
    }

    /** A created order of the logged-in user on the server; returns its id. */
    public String createOrder(String productId, double amount) throws Exception {
        final String[] answer = new String[1];
        OrderInfo info = new OrderInfo();
        info.setProducId(productId);
        info.setAmount(amount);
        ApiClient.getInstance().apiOrderCreate(login(), info, "ald", "", r -> answer[0] = r);
        waitFor(() -> answer[0] != null, 3000);
        return new JSONObject(ApiClient.getInstance().decryptResponseResult(answer[0])).getString("order_id");
    }

    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (20 ms a step) until done holds, at most ms of wall time. */
    public static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public static void set(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
