/*
 * Acts as the process-wide hub between the game and the channel implementation held in mImpl: many
 * public calls forward to it, and this class adds data reports, server order creation and ad
 * wrapping around them. applicationOnCreate must run first because it picks mImpl (from
 * ChannelFactory, else AldUserSDK). init then wraps the game's callback, may wait for the
 * reflective Max init with an 8-second timeout, and doRealInit starts the channel, the wake lock
 * and the init-data request. showPayView runs payment as channel pre-order, server order, then web
 * or channel payment, and keeps mOrderInfo and mOrderExtObj so onNewIntent can resume payment when
 * the app is reopened. The create*AdView methods build each ad kind once, report its events and
 * feed paid revenue into a small SharedPreferences accumulator.
 */
package com.cybenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.api.ApiNotify;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.common.MainModule;
import com.cybenia.common.callback.ExtendCallBack;
import com.cybenia.common.callback.IBack;
import com.cybenia.common.callback.ObjCallBack;
import com.cybenia.common.distribute.ChannelFactory;
import com.cybenia.common.distribute.IChannel;
import com.cybenia.common.distribute.impl.ChannelCallbackImpl;
import com.cybenia.common.distribute.resadapter.ActivityAdapter;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.module.activate.DeviceActivateSdkManager;
import com.cybenia.common.module.personal_popup.PopPersonal;
import com.cybenia.common.util.AnalysisUtils;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.device.DeviceUtils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.data.report.OrderReportManager;
import com.cybenia.modules.adrevenue.adapter.AdInfo;
import com.cybenia.modules.adrevenue.adapter.AdRevenueView;
import com.cybenia.modules.adrevenue.adapter.OnAdRevenueFullInfoListener;
import com.cybenia.modules.adrevenue.adapter.OnAdRevenueListener;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.InnerOrderInfo;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;
import com.cybenia.user.AldUserSDK;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkImpl {
    /**
     * Set by init. bindAccount, the delayed re-pay and rustore hand-off in onNewIntent,
     * OrderCreateCallBack and the exit path of the wrapped callback all read it; onNewIntent
     * checks it for null because it stays null until init has run.
     */
    public Activity mActivity;
    /**
     * Assigned in applicationOnCreate from the Application passed in, so it outlives any single
     * activity.
     */
    public Context mApplicationContext;
    /**
     * Holds the decorator from wrapSdkCallback, not the game's own object, so login, logout and
     * exit results sent through it are reported before they reach the game; it is null until init.
     */
    public AldGameManger.SDKCallback mSdkCallback;
    /**
     * Keeps -1 until init copies activity.getRequestedOrientation() into it.
     */
    public int screenOrientation = -1;
    /**
     * Chosen in applicationOnCreate; most methods here dereference it without a check, so it has
     * to be set before init or any forwarded call.
     */
    IChannel mImpl;
    /**
     * The three order fields describe the latest showPayView call; a new payment overwrites them,
     * and onNewIntent reuses mOrderInfo and mOrderExtObj to restart or hand off that payment.
     */
    public OrderInfo mOrderInfo;
    public Object mOrderExtObj;
    public AldGameManger.AldPayCallback mPayCallback;
    /**
     * One cached view per ad kind, built on the first create*AdView call for that kind and
     * returned unchanged on every later call.
     */
    private AdRevenueView mInterstitialAdView;
    private AdRevenueView mSplashAdView;
    private AdRevenueView rewardAdView;
    private AdRevenueView bannerAdView;
    /**
     * Opened in doRealInit on the TaichiTroasCache file; sendCustomRewardEvent is the only reader
     * and writer, using it to carry an ad revenue sum across calls.
     */
    SharedPreferences.Editor taichiSharedPreferencesEditor = null;
    SharedPreferences taichiPref = null;
    /**
     * Created and acquired in doRealInit, released in onDestroy or when doRealInit runs again.
     */
    PowerManager.WakeLock mwakeLock;


    /**
     * Class initialization of the holder runs once, on the first getInstance call, so every caller
     * shares one GameSdkImpl without explicit locking.
     */
    private static class SingletonHolder {
        private static final GameSdkImpl INSTANCE = new GameSdkImpl();
    }

    public static GameSdkImpl getInstance() {
        return GameSdkImpl.SingletonHolder.INSTANCE;
    }

    /**
     * Uses mActivity rather than a passed activity, so init must have run; the call goes to
     * AldUserSDK directly whatever channel mImpl holds.
     */
    public void bindAccount() {
        AldUserSDK.getInstance().bindAccount(mActivity);
    }

    /**
     * Returns a decorator that sends login, logout and exit events to the data report module, each
     * with a login_method field where present, before forwarding to the game's callback; init and
     * pay results pass straight through.
     */
    private AldGameManger.SDKCallback wrapSdkCallback(final Activity activity, final AldGameManger.SDKCallback sdkCallback) {
        return new AldGameManger.SDKCallback() {
            @Override
            public void onInitFinished(boolean success) {
                sdkCallback.onInitFinished(success);
            }

            @Override
            public void onLoginFinished(boolean success, AldUserData data) {
                // A failed login sends no report and never reads data; the game still receives the
                // result.
                if (success) {
                    // The user base from AnalysisUtils can be null, in which case a fresh object
                    // carrying only login_method is reported.
                    JSONObject userData = AnalysisUtils.getInstance().getUserDataBase();
                    try {
                        if (userData == null) {
                            userData = new JSONObject();
                        }
                        userData.put("login_method", data.getOpenType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.USER_LOGIN, userData);
                }
                sdkCallback.onLoginFinished(success, data);
            }

            @Override
            public void onLogout() {
                // No user data arrives with a logout, so the open type is read from the
                // AldUserData singleton instead.
                JSONObject userData = AnalysisUtils.getInstance().getUserDataBase();
                try {
                    if (userData == null) {
                        userData = new JSONObject();
                    }
                    userData.put("login_method", AldUserData.getInstance().getOpenType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.USER_LOGOUT, userData);
                sdkCallback.onLogout();
            }

            @Override
            public void onExit(boolean success) {
                JSONObject userData = AnalysisUtils.getInstance().getUserDataBase();
                // The user base is reported as returned, possibly null, with no login_method
                // added.
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.APP_EXIT, userData);
                sdkCallback.onExit(success);
                // After the game's onExit returns, the task is finished and the process is ended,
                // so the game must complete any exit work synchronously inside onExit; this uses
                // mActivity, the activity given to init.
                mActivity.finishAffinity();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onPayFinished(boolean success, OrderInfo orderInfo) {
                sdkCallback.onPayFinished(success, orderInfo);
            }
        };
    }

    /**
     * The only lifecycle forward that tolerates a null mImpl; it does nothing until
     * applicationOnCreate has chosen a channel.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (mImpl != null) {
            mImpl.onCreate(activity, savedInstanceState);
        }
    }

    /**
     * Must follow applicationOnCreate. Stores the activity and the wrapped callback, runs the data
     * report and pay extend module inits when those modules exist, reports
     * SDK_INITIALIZATION_START, then reaches doRealInit through exactly one of the paths below.
     */
    public void init(final Activity activity, AldGameManger.SDKCallback sdkCallback) {
        mActivity = activity;
        mSdkCallback = wrapSdkCallback(activity, sdkCallback);
        screenOrientation = activity.getRequestedOrientation();
        if (MainModule.getInstance().getDataReportModule() != null) {
            MainModule.getInstance().getDataReportModule().init(activity);
        }
        if (MainModule.getInstance().getPayExtendModule() != null) {
            MainModule.getInstance().getPayExtendModule().init(activity);
        }

        MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.SDK_INITIALIZATION_START, null);
        
        // Max 启用时，先进行 Max 初始化，再继续 SDK 主流程（8 秒超时兜底）
        if (isMaxEnabled(activity)) {
            FLogger.d("GameSdkImpl init: Max启用，先初始化Max再继续SDK主流程");
            // Whichever of Max completion, the timeout or reflection failure flips this flag first
            // runs doRealInit; compareAndSet turns the others into no-ops. Example: Max reports
            // done at 3 s, the callback wins and clears the pending timeout; Max reports at 9 s,
            // the timeout already ran at 8 s and the late callback only logs.
            final AtomicBoolean started = new AtomicBoolean(false);
            // Bound to the main looper, so the timeout runnable runs on the UI thread whatever
            // thread init was called from.
            final Handler timeoutHandler = new Handler(Looper.getMainLooper());
            Runnable onMaxInitFinished = new Runnable() {
                @Override
                public void run() {
                    if (started.compareAndSet(false, true)) {
                        FLogger.d("GameSdkImpl init: Max初始化成功且未超八秒");
                        MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.MAX_INIT_SUCCESS, null);
                        // Drops the queued timeout runnable so MAX_INIT_TIMEOUT is not reported
                        // after a successful init.
                        timeoutHandler.removeCallbacksAndMessages(null);
                        doRealInit(activity);
                    } else {
                        FLogger.d("GameSdkImpl init: 已经触发过SDK主流程，忽略重复回调");
                    }
                }
            };
            // 8 秒超时兜底
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (started.compareAndSet(false, true)) {
                        FLogger.d("GameSdkImpl init: Max初始化超时(8s)，强制继续SDK主流程");
                        MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.MAX_INIT_TIMEOUT, null);
                        doRealInit(activity);
                    }
                }
            }, 8000L);
            // 触发 Max 初始化（通过反射调用）
            boolean invoked = invokeMaxInit(activity, onMaxInitFinished);
            // A failed reflective call means no completion will arrive, so the main flow starts at
            // once instead of waiting the full 8 s.
            if (!invoked) {
                if (started.compareAndSet(false, true)) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                    FLogger.d("GameSdkImpl init: Max反射调用失败，直接走SDK主流程");
                    doRealInit(activity);
                }
            }
            // Returning here keeps the direct doRealInit call below from running a second time.
            return;
        }

        // 非 Max 情况，直接走原逻辑
        doRealInit(activity);
    }

    /**
     * Max counts as enabled only when ENABLE_ADREVENUE is true and MAX_SDK_KEY is non-empty;
     * either one missing sends init straight to doRealInit.
     */
    private boolean isMaxEnabled(Activity activity) {
        boolean enable = ConfigINIUtil.getBooleanConfig(activity, ConfigKey.ENABLE_ADREVENUE, false);
        String sdkKey = ConfigINIUtil.getConfigValue(activity, ConfigKey.MAX_SDK_KEY, "");
        return enable && !TextUtils.isEmpty(sdkKey);
    }

    /**
     * Calls MaxAutoApi.getInstance() and then initSDK(Context, Runnable) through reflection, so
     * this class builds and runs without that module present. Any Throwable, such as
     * ClassNotFoundException when the class is absent, NoSuchMethodException, or an exception
     * thrown inside initSDK, yields false; true only means the call was made, not that onComplete
     * will run.
     */
    private boolean invokeMaxInit(final Activity activity, final Runnable onComplete) {
        try {
            Class<?> clazz = Class.forName("com.cybenia.admonetize.MaxAutoApi");
            Object instance = clazz.getMethod("getInstance").invoke(null);
            clazz.getMethod("initSDK", android.content.Context.class, Runnable.class)
                    .invoke(instance, activity, onComplete);
            return true;
        } catch (Throwable t) {
            FLogger.d("GameSdkImpl invokeMaxInit 反射失败：" + t.getMessage());
            return false;
        }
    }

    /**
     * Expects mImpl to be set. Takes the wake lock, starts the channel, opens the revenue
     * preferences, then defers the init-data request; activation and the SDK_INIT report fire
     * right away, before initAfterAPI can run.
     */
    private void doRealInit(final Activity activity) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // One lock at a time: a repeated init replaces the one it took before; onDestroy releases it.
        if (mwakeLock != null && mwakeLock.isHeld()) mwakeLock.release();
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, for as long as the lock is
        // held; the package name serves as the lock tag.
        mwakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, activity.getPackageName());
        mwakeLock.acquire();
        // new Handler() binds to the calling thread's Looper, and post makes getInitData start
        // only after doRealInit has returned.
        final Handler handler = new Handler();
        // One callback object is handed to both mImpl.init and mImpl.initAfterAPI, and it receives
        // the wrapped mSdkCallback, so channel results pass through the reporting decorator.
        final ChannelCallbackImpl iChannelCall = new ChannelCallbackImpl(activity, mSdkCallback, mImpl);
        mImpl.init(activity, iChannelCall);
        taichiPref = activity.getApplicationContext().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        taichiSharedPreferencesEditor = taichiPref.edit();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ApiSpace.getInstance().getInitData(activity, new IBack() {
                    @Override
                    public void callBack() {
                        // The channel's second init stage waits for ApiSpace to deliver init data
                        // through IBack; it never runs before that callback.
                        mImpl.initAfterAPI(activity, iChannelCall);
                    }
                });
            }
        });

        DeviceActivateSdkManager.getInstance(activity).sdkActive();
        MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.SDK_INIT, null);
    }

    /**
     * The window callbacks below go straight to the channel with no work of their own.
     */
    public void onWindowFocusChanged(boolean hasFocus, Activity activity) {
        mImpl.onWindowFocusChanged(hasFocus, activity);
    }

    public void onAttachedToWindow() {
        mImpl.onAttachedToWindow();
    }

    public void onDetachedFromWindow() {
        mImpl.onDetachedFromWindow();
    }

    /**
     * Starts the channel login; showReLoginView and switchAccount run this very same call.
     */
    public void login(Activity activity) {
        mImpl.login(activity);
    }

    public String getUserId() {
        return mImpl.getUserId();
    }

    public void logout(Activity activity) {
        mImpl.logout(activity);
    }

    public void showReLoginView(Activity activity) {
        mImpl.login(activity);
    }

    public void switchAccount(Activity activity) {
        mImpl.login(activity);
    }

    /**
     * Logs isCommon under the label isRepeatReport, then hands the event unchanged to the channel.
     */
    public void trackEvent(Context context, String eventName, String json, boolean isCommon) {
        FLogger.d("AldGameManger trackEvent() isRepeatReport:" + isCommon);
        mImpl.trackEvent(context, eventName, json, isCommon);
    }

    public void onStop(Activity activity) {
        mImpl.onStop(activity);
    }

    /**
     * Releases the wake lock before the channel's destroy; no lock is held again until the next
     * doRealInit.
     */
    public void onDestroy(Activity activity) {
        if (mwakeLock != null && mwakeLock.isHeld()) mwakeLock.release();
        mImpl.onDestroy(activity);
    }

    /**
     * Stores the order and pay callback, lets the channel prepare ext, creates the server order,
     * then branches on the response code: 10001 records the order without starting payment, 0
     * starts web or channel payment, and any other code shows the server message in a toast.
     */
    public void showPayView(final Activity activity, final OrderInfo info, AldGameManger.AldPayCallback payCallback) {
        mOrderInfo = info;
        mPayCallback = payCallback;
        // The channel fills ext before any server call; ext must be non-null because
        // ext.toString() is used both for the request and for later payment.
        mImpl.orderCreateBefore(activity, info, new ObjCallBack() {
            @Override
            public void onFinish(Object ext) {
                // Kept for onNewIntent, which replays mImpl.pay with this same ext when the app is
                // reopened with pay=origin.
                mOrderExtObj = ext;
                GameSdkImpl.getInstance().orderCreate(info, null, ext.toString(), new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                        FLogger.d("订单创建返回：" + result);

                        try {
                            // The raw response must be JSON; anything else throws JSONException
                            // and ends in the failure callback at the bottom.
                            JSONObject resultJson = new JSONObject(result);
                            // 回传订单创建接口返回数据
                            MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.SDK_CREATE_ORDER, resultJson);

                            // Order fields are added to the user base from AnalysisUtils; that
                            // base is what CREATE_ORDER and PAY_START carry below.
                            JSONObject data = AnalysisUtils.getInstance().getUserDataBase();
                            data.put("order_amount", info.getAmount());
                            // Currency defaults to USD and is replaced by ext's currency field
                            // when ext is a non-empty JSON string. Example: ext {"currency":"EUR"}
                            // gives pay_currency EUR; an empty ext keeps USD; a non-JSON ext
                            // throws and fails the order.
                            data.put("pay_currency", "USD");
                            if (!TextUtils.isEmpty(ext.toString())) {
                                JSONObject extJsonObject = new JSONObject(ext.toString());
                                if (extJsonObject.has("currency")) {
                                    data.put("pay_currency", extJsonObject.optString("currency"));
                                }
                            }
                            data.put("pay_channel", mImpl.getPlatformName());

                            int code = resultJson.optInt("code");
                            String msg = resultJson.optString("msg");

                            // This branch registers and reports the order and retries pending
                            // order reports, but launches no payment and sends no pay result to
                            // the game.
                            if (code == 10001) {
                                //平台币消耗
                                FLogger.d("平台币消耗成功：" + msg);
                                // 获取解密后数据
                                String deStr = ApiClient.getInstance().decryptResponseResult(result);
                                JSONObject dataJsonObject = new JSONObject(deStr);

                                info.setAldOrderId(dataJsonObject.optString("order_id"));
                                data.put("order_id", info.getAldOrderId());
                                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.CREATE_ORDER, data);

                                // 设置当前订单ID
                                OrderReportManager.getInstance().setCurrentOrder(activity, info.getAldOrderId());

                                // 保存订单信息用于补报
                                OrderReportManager.getInstance().saveFullOrderInfo(info);
                                // 检查并补报待补报的订单
                                OrderReportManager.getInstance().checkAndReportOrder(activity);

                            } else if (code == 0) {
                                //无平台币消耗

                                // 获取解密后数据
                                String deStr = ApiClient.getInstance().decryptResponseResult(result);
                                JSONObject dataJsonObject = new JSONObject(deStr);
                                FLogger.d("订单创建返回-dataJsonObject：" + dataJsonObject);

                                // info is the same object as mOrderInfo, so the server values
                                // written here are also what onNewIntent later pays with.
                                info.setAldOrderId(dataJsonObject.optString("order_id"));

                                // 设置当前订单ID
                                OrderReportManager.getInstance().setCurrentOrder(activity, info.getAldOrderId());
                                info.setChannelProductId(dataJsonObject.optString("channel_product_id"));
                                info.setChannelProductName(dataJsonObject.optString("cp_product_name"));
                                // The amount is replaced only when amount_pay is present. Example:
                                // amount_pay "4.99" sets 4.99; a missing key keeps the game's
                                // amount.
                                if (dataJsonObject.has("amount_pay")) {
                                    info.setAmount(Double.parseDouble(dataJsonObject.optString("amount_pay")));
                                }
                                info.setExt(dataJsonObject.optString("ext"));

                                // 保存订单信息用于补报
                                OrderReportManager.getInstance().saveFullOrderInfo(info);

                                // 判断是否需要切支付h5
                                boolean isSwitchPayH5 = dataJsonObject.optInt("cut_pay") == 1;//1-开启
                                FLogger.d("无平台币消耗，判断是否切支付：" + isSwitchPayH5);
                                data.put("order_id", info.getAldOrderId());

                                // For game id 1160 with a pay callback set, both the pay callback
                                // and mSdkCallback receive a failure result here; the payment path
                                // below still runs afterwards.
                                String gameId = ConfigINIUtil.getConfigValue(activity, ConfigKey.GAME_GAMEID, "");
                                if (gameId.equals("1160") && GameSdkImpl.getInstance().mPayCallback != null) {
                                    GameSdkImpl.getInstance().mPayCallback.payResult(false);
                                    GameSdkImpl.getInstance().mSdkCallback.onPayFinished(false, info);
                                }

                                // Web payment runs when cut_pay is on or the channel's platform
                                // name is ald; either branch reports CREATE_ORDER and then
                                // PAY_START with order_id included.
                                if (isSwitchPayH5 || mImpl.getPlatformName().equals("ald")) {
                                    Logger.d("切支付开启，跳网页");
                                    data.put("pay_channel", "web");
                                    //网页支付时渠道订单号为空
                                    OrderReportManager.getInstance().saveOrderInfo(dataJsonObject.optString("order_id"), null, "web");
                                    MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.CREATE_ORDER, data);
                                    MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.PAY_START, data);
                                    // code and msg are handed on; webPay reads only dataJsonObject
                                    // for the order id.
                                    webPay(activity, code, msg, dataJsonObject);
                                } else {
                                    Logger.d("切支付未开启，拉起渠道支付");
                                    MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.CREATE_ORDER, data);
                                    MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.PAY_START, data);
                                    // Channel payment takes the updated info plus the same ext the
                                    // channel prepared in orderCreateBefore.
                                    mImpl.pay(activity, info, ext.toString());
                                }

                            } else {
                                // Only the server message is shown; the game receives no pay
                                // result on this path.
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // an empty or unreadable answer (no server): the order was not made
                            e.printStackTrace();
                            mSdkCallback.onPayFinished(false, info);
                        }

                    }
                });
            }
        });
    }

    /**
     * 跳转支付h5
     */
    public void webPay(final Activity activity, final int code, final String msg, final JSONObject dataJsonObject) {
        // Builds the payment page URL from the init data's webPay base, opens it in a Custom Tab
        // and reports success straight away.
        FLogger.d("webpay：" + dataJsonObject);
        String orderId = dataJsonObject.optString("order_id");
        //h5支付
        String url = InitResultInfo.getInstance().webPay + "Wap/index?lang=" +
                activity.getString(Utils.ResUtil.getResId(activity, "string", "ald_language"))
                + "&order_id=" + orderId
                + "&version_code=" + ApiClient.packageCode(activity);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(activity, Uri.parse(url));
        // Success is reported as soon as the tab opens, not when the web payment completes, and it
        // is reported with mOrderInfo rather than with the data argument.
        GameSdkImpl.getInstance().mSdkCallback.onPayFinished(true, GameSdkImpl.getInstance().mOrderInfo);
    }

    /**
     * Converts the inner order model back into the public OrderInfo before reporting through the
     * wrapped callback.
     */
    public void onPayCallBack(boolean success, InnerOrderInfo info) {
        OrderInfo orderInfo = info.toOrderInfo();
        mSdkCallback.onPayFinished(success, orderInfo);
    }

    /**
     * The server order is created for the current AldUserData user and the channel's platform
     * name; extString carries the channel's ext from orderCreateBefore.
     */
    public void orderCreate(OrderInfo info, String cp_product_id, String extString, ApiCallBack callBack) {
        ApiClient.getInstance().apiOrderCreate(AldUserData.getInstance().getUserId(), info, mImpl.getPlatformName(), extString, callBack);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mImpl.onActivityResult(requestCode, resultCode, data);
    }

    public void setDebuggable(boolean isDebuggable) {
        mImpl.setDebug(isDebuggable);
    }

    /**
     * Makes the new intent the activity's current one, acts on its pay query parameter, and then
     * always forwards the intent to the channel, including when mActivity is null.
     */
    public void onNewIntent(Intent intent) {
        if (mActivity != null) {
            mActivity.setIntent(intent);
            Uri uri = mActivity.getIntent().getData();
            if (uri != null) {
                com.cybenia.base.tools.futils.Logger.d("AldUserSDK onNewIntent " + uri.toString());
                String pay_type = uri.getQueryParameter("pay");
                if ("origin".equals(pay_type)) {
                    com.cybenia.base.tools.futils.Logger.d("AldUserSDK onNewIntent 原生支付回来");
                    // After one second on the main looper, channel payment is replayed with the
                    // stored order and ext; this relies on showPayView having reached its
                    // orderCreateBefore callback, which sets mOrderExtObj.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mOrderInfo != null) {
                                mImpl.pay(mActivity, mOrderInfo, mOrderExtObj.toString());
                            }
                        }
                    }, 1000);

                }
                // rustore is handled only while an order from showPayView exists; its id, product,
                // amount and user id go to the pay extend module.
                if ("rustore".equals(pay_type) && mOrderInfo != null) {
                    com.cybenia.base.tools.futils.Logger.d("AldUserSDK onNewIntent rustore支付回来");
                    JSONObject payInfo = new JSONObject();
                    try {
                        payInfo.put("order_id", mOrderInfo.getAldOrderId());
                        payInfo.put("channel_product_id",mOrderInfo.getChannelProductId());
                        payInfo.put("amount_pay",mOrderInfo.getAmount());
                        payInfo.put("user_id", mOrderInfo.getUid());
                    } catch (JSONException e) {
                        // A put failure is rethrown unchecked, which stops the rest of
                        // onNewIntent, including the channel forward.
                        throw new RuntimeException(e);
                    }

                    MainModule.getInstance().getPayExtendModule().pay(mActivity,payInfo,new ApiNotify());
                }
            }

        }
        mImpl.onNewIntent(intent);
    }

    public void onStart(Activity activity) {
        mImpl.onStart(activity);
    }

    public void onResume(Activity activity) {
        mImpl.onResume(activity);
    }

    public void onPause(Activity activity) {
        mImpl.onPause(activity);
    }

    public void showExitView(Activity activity) {
        mImpl.showExitView(activity);
    }

    public void headPortrait(AldGameManger.headPortraitCallback headPortraitCallback) {
    }

    public void productDetails(AldGameManger.ProductDetailsCallback productDetailsCallback) {
    }

    //角色创建
    public void sendExtendDataRoleCreate(Activity activity, RoleData roleData) {
        FLogger.d("****角色创建统计**");
        // Each role event is sent in the same order: server API, then channel, then a data report
        // carrying role levels from getRoleData.
        ApiClient.getInstance().apiRoleCreate(AldUserData.getInstance().getUserId(), roleData);
        mImpl.roleCreate(activity, roleData);
        MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.ROLE_ADD, getRoleData(roleData));

        //创建角色之后同时走一遍角色登录的流程
        submitExtendDataRoleLogin(activity, roleData);
    }

    //角色登录
    public void submitExtendDataRoleLogin(Activity activity, RoleData roleData) {
        FLogger.d("****角色登录统计**");
        ApiClient.getInstance().apiRoleLogin(AldUserData.getInstance().getUserId(), roleData);
        mImpl.roleLogin(activity, roleData);
        MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.ROLE_LOGIN, getRoleData(roleData));
        // Once the role login is reported, the personal popup check runs with the user, role and
        // server ids; role creation reaches it too via the call above.
        PopPersonal.getInstance().checkPop(activity, AldUserData.getInstance().getUserId(), roleData.getRoleId(), roleData.getServerId());
    }

    //角色升级
    public void roleLevelUp(Activity activity, RoleData roleData) {
        FLogger.d("****角色升級统计**");
        ApiClient.getInstance().apiRoleLevel(AldUserData.getInstance().getUserId(), roleData);
        mImpl.roleLevelUpdate(activity, roleData);
        MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.ROLE_UPGRADE, getRoleData(roleData));
    }

    //角色登出
    public void sendExtendDataRoleLogout(Activity activity, RoleData roleData) {
        FLogger.d("****角色登出统计**");
    }

    /**
     * 组装角色等级上报数据
     */
    private JSONObject getRoleData(RoleData roleData) {
        JSONObject data = AnalysisUtils.getInstance().getUserDataBase();
        try {
            if (data == null) {
                data = new JSONObject();
            }
            if (!TextUtils.isEmpty(roleData.getRoleLevel())) {
                data.put("role_level", roleData.getRoleLevel());
            }
            if (!TextUtils.isEmpty(roleData.getVipLevel())) {
                data.put("role_vip_level", roleData.getVipLevel());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Both review entry points open the channel's review flow; this one also logs first.
     */
    public void launchReviewFlow(final Activity activity) {
        com.cybenia.base.tools.futils.Logger.d("拉起渠道好评接口");
        mImpl.openReview(activity);
    }

    public void goAsodesk(Activity activity) {
        mImpl.openReview(activity);
    }

    /**
     * Order matters: the toast and device utilities of both util packages and the activity adapter
     * come first, then MainModule, then channel selection; the channel's own app init and the ad
     * module init follow once mImpl is set.
     */
    public void applicationOnCreate(Application application) {
        mApplicationContext = application;
        Utils.ToastUtil.init(application);
        com.cybenia.base.tools.Utils.ToastUtil.init(application);
        ActivityAdapter.getInstance().onApplicationInit(application);
        DeviceUtils.googleAdvertisingIdInit(application);
        com.cybenia.base.tools.device.DeviceUtils.googleAdvertisingIdInit(application);
        MainModule.getInstance().init(application);

        // 加载channel 实现类
        mImpl = ChannelFactory.getChannel(IChannel.class);

        if (mImpl == null) {
            //获取实现
            mImpl = AldUserSDK.getInstance();
        }
        mImpl.applicationOnCreate(application);

        // When ads are enabled with ids configured, the create*AdView methods call this same ad
        // module to build real ads.
        if (MainModule.getInstance().getAdModule() != null) {
            MainModule.getInstance().getAdModule().init(application);
        }
    }

    public void attachBaseContext(Context context) {
        // Reads the log switch from the config with a default of off, so FLogger output stays
        // disabled unless SDK_LOG_SWITCH is set.
        FLogger.setSwitch(ConfigINIUtil.getBooleanConfig(context, ConfigKey.SDK_LOG_SWITCH, false));

    }

    /**
     * 创建激励广告
     *
     * @return 广告视图
     */
    public AdRevenueView createRewardAdView(final Activity activity, final OnAdRevenueListener callBack) {
        if (rewardAdView != null) return rewardAdView;
        boolean enableAd = ConfigINIUtil.getBooleanConfig(activity, ConfigKey.ENABLE_ADREVENUE, false);
        // Falls back to a local view when ads are off or both reward id keys are empty. Example:
        // ENABLE_ADREVENUE true, TOPON_REWARD_VIDEOID empty and MAX_REWARD_ADID set gives a real
        // ad; both empty gives the local view.
        if (!enableAd || (TextUtils.isEmpty(ConfigINIUtil.getConfigValue(activity, ConfigKey.TOPON_REWARD_VIDEOID, ""))
                && TextUtils.isEmpty(ConfigINIUtil.getConfigValue(activity, ConfigKey.MAX_REWARD_ADID, "")))) {
            // This view answers at once: load reports success, either show reports closed with
            // true, and isReady is always true, so callers proceed as though an ad had played.
            rewardAdView = new AdRevenueView() {

                @Override
                public void load(Activity activity, int width, int height) {
                }

                @Override
                public void load(Activity activity) {
                    callBack.onAdLoadedSuccess();

                }

                @Override
                public void show(String placement) {
                    callBack.onAdShowClosed(true);
                }

                @Override
                public void show(String placement, ViewGroup viewGroup) {
                    callBack.onAdShowClosed(true);
                }

                @Override
                public void destroy() {
                }

                @Override
                public boolean isReady() {
                    return true;
                }

            };
            return rewardAdView;
        }

        // Wraps the caller's listener so each ad event is reported before, or instead of, being
        // passed on.
        rewardAdView = MainModule.getInstance().getAdModule().createRewardAd(activity, new OnAdRevenueFullInfoListener() {
            @Override
            public void onAdLoadFailed(String placementId, String error) {
                callBack.onAdLoadFailed(placementId, error);

            }

            @Override
            public void onAdLoadedSuccess(AdInfo adInfo) {
                // Load reports use ad type rewarded_video with the placement id as both slot id
                // and slot name, and zero duration and reward.
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_LOAD, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "rewarded_video", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));

                callBack.onAdLoadedSuccess();

            }

            @Override
            public void onAdShow(AdInfo adInfo) {
                // The show report carries network, scenario, publisher revenue, currency and
                // source type; a second report, AD_CLICK, carries the common ad payload.
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getPublisherRevenue", adInfo.getPublisherRevenue());
                    data.put("getCurrency", adInfo.getCurrency());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_SHOW, data);
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_CLICK, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "rewarded_video", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));

                // The caller is told the ad loaded again and then that it is showing, in that
                // order.
                callBack.onAdLoadedSuccess();
                callBack.onAdShow();

            }

            @Override
            public void onAdRevenuePaid(AdInfo adInfo) {
                // Paid revenue goes into the accumulator, which needs doRealInit to have opened
                // the preferences first.
                sendCustomRewardEvent(activity, adInfo);
            }

            @Override
            public void onAdClick(AdInfo adInfo) {

                // A click sends AD_SHOW_CLICK with network fields and AD_REDIRECT with the common
                // payload; the caller is not notified.
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_SHOW_CLICK, data);
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_REDIRECT, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "rewarded_video", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));

            }

            @Override
            public void onAdVideoEnd(AdInfo adInfo) {

                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Completion is the first report to carry real playback time and reward amount
                // instead of zeros.
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_COMPLETE, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "rewarded_video", adInfo.getPlacementId(), adInfo.getPlacementId(), adInfo.getPlaybackTime(), adInfo.getRewardAmount()));

            }

            @Override
            public void onAdShowClosed(AdInfo adInfo, final boolean showSuccess) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // The closed report goes out before the caller learns whether the show succeeded.
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_CLOSED, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "rewarded_video", adInfo.getPlacementId(), adInfo.getPlacementId(), adInfo.getPlaybackTime(), adInfo.getRewardAmount()));
                callBack.onAdShowClosed(showSuccess);


            }

            @Override
            public void onAdShowFailed(String error, String msg) {
                // Show failures are passed on without any data report.
                callBack.onAdShowFailed(error, msg);
            }
        });
        return rewardAdView;
    }

    /**
     * Mirrors the reward view with ad type interstitial and its own id keys, except that onAdShow
     * notifies the caller only with onAdShow.
     */
    public AdRevenueView createInterstitialAdView(final Activity activity, final OnAdRevenueListener callBack) {
        if (mInterstitialAdView != null) return mInterstitialAdView;
        boolean enableAd = ConfigINIUtil.getBooleanConfig(activity, ConfigKey.ENABLE_ADREVENUE, false);
        if (!enableAd || (TextUtils.isEmpty(ConfigINIUtil.getConfigValue(activity, ConfigKey.TOPON_INTERSTITIAL_ADID, ""))
                && TextUtils.isEmpty(ConfigINIUtil.getConfigValue(activity, ConfigKey.MAX_INTERSTITIAL_ADID, "")))) {
            mInterstitialAdView = new AdRevenueView() {

                @Override
                public void load(Activity activity, int width, int height) {
                }

                @Override
                public void load(Activity activity) {
                    callBack.onAdLoadedSuccess();

                }

                @Override
                public void show(String placement) {
                    callBack.onAdShowClosed(true);
                }

                @Override
                public void show(String placement, ViewGroup viewGroup) {
                    callBack.onAdShowClosed(true);
                }

                @Override
                public void destroy() {
                }

                @Override
                public boolean isReady() {
                    return true;
                }

            };
            return mInterstitialAdView;
        }
        mInterstitialAdView = MainModule.getInstance().getAdModule().createInterstitialAd(activity, new OnAdRevenueFullInfoListener() {
            @Override
            public void onAdLoadFailed(String placementId, String error) {
                callBack.onAdLoadFailed(placementId, error);

            }

            @Override
            public void onAdLoadedSuccess(AdInfo adInfo) {
                // Load reports use ad type interstitial with zero duration and reward.
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_LOAD, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "interstitial", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));

                callBack.onAdLoadedSuccess();

            }

            @Override
            public void onAdShow(AdInfo adInfo) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getPublisherRevenue", adInfo.getPublisherRevenue());
                    data.put("getCurrency", adInfo.getCurrency());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_SHOW, data);
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_CLICK, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "interstitial", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));

                // Unlike the reward and banner views, no extra onAdLoadedSuccess precedes onAdShow
                // here.
                callBack.onAdShow();

            }

            @Override
            public void onAdRevenuePaid(AdInfo adInfo) {
                sendCustomRewardEvent(activity, adInfo);
            }

            @Override
            public void onAdVideoEnd(AdInfo adInfo) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_COMPLETE, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "interstitial", adInfo.getPlacementId(), adInfo.getPlacementId(), adInfo.getPlaybackTime(), adInfo.getRewardAmount()));

            }

            @Override
            public void onAdShowClosed(AdInfo adInfo, final boolean showSuccess) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_CLOSED, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "interstitial", adInfo.getPlacementId(), adInfo.getPlacementId(), adInfo.getPlaybackTime(), adInfo.getRewardAmount()));

                callBack.onAdShowClosed(showSuccess);

            }

            @Override
            public void onAdClick(AdInfo adInfo) {

                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_SHOW_CLICK, data);
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_REDIRECT, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "interstitial", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));


            }

            @Override
            public void onAdShowFailed(String error, String msg) {
                callBack.onAdShowFailed(error, msg);
            }
        });
        return mInterstitialAdView;
    }

    /**
     * Mirrors the interstitial view with ad type splash and the splash id keys; the cached view
     * again keeps the first caller's listener.
     */
    public AdRevenueView createSplashAdView(final Activity activity, final OnAdRevenueListener callBack) {
        if (mSplashAdView != null) return mSplashAdView;
        boolean enableAd = ConfigINIUtil.getBooleanConfig(activity, ConfigKey.ENABLE_ADREVENUE, false);
        if (!enableAd || (TextUtils.isEmpty(ConfigINIUtil.getConfigValue(activity, ConfigKey.TOPON_SPLASH_ADID, ""))
                && TextUtils.isEmpty(ConfigINIUtil.getConfigValue(activity, ConfigKey.MAX_SPLASH_ADID, "")))) {
            mSplashAdView = new AdRevenueView() {

                @Override
                public void load(Activity activity, int width, int height) {
                }

                @Override
                public void load(Activity activity) {
                    callBack.onAdLoadedSuccess();

                }

                @Override
                public void show(String placement) {
                    callBack.onAdShowClosed(true);
                }

                @Override
                public void show(String placement, ViewGroup viewGroup) {
                    callBack.onAdShowClosed(true);
                }

                @Override
                public void destroy() {
                }

                @Override
                public boolean isReady() {
                    return true;
                }

            };
            return mSplashAdView;
        }
        mSplashAdView = MainModule.getInstance().getAdModule().createSplashAd(activity, new OnAdRevenueFullInfoListener() {
            @Override
            public void onAdLoadFailed(String placementId, String error) {

                callBack.onAdLoadFailed(placementId, error);

            }

            @Override
            public void onAdLoadedSuccess(AdInfo adInfo) {
                // Load reports use ad type splash with zero duration and reward.
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_LOAD, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "splash", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));

                callBack.onAdLoadedSuccess();

            }

            @Override
            public void onAdShow(AdInfo adInfo) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getPublisherRevenue", adInfo.getPublisherRevenue());
                    data.put("getCurrency", adInfo.getCurrency());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_SHOW, data);
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_CLICK, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "splash", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));

                callBack.onAdShow();

            }

            @Override
            public void onAdRevenuePaid(AdInfo adInfo) {
                sendCustomRewardEvent(activity, adInfo);
            }


            @Override
            public void onAdVideoEnd(AdInfo adInfo) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_COMPLETE, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "splash", adInfo.getPlacementId(), adInfo.getPlacementId(), adInfo.getPlaybackTime(), adInfo.getRewardAmount()));

            }

            @Override
            public void onAdShowClosed(AdInfo adInfo, final boolean showSuccess) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_CLOSED, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "splash", adInfo.getPlacementId(), adInfo.getPlacementId(), adInfo.getPlaybackTime(), adInfo.getRewardAmount()));

                callBack.onAdShowClosed(showSuccess);

            }

            @Override
            public void onAdClick(AdInfo adInfo) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_SHOW_CLICK, data);
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_REDIRECT, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "splash", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));


            }

            @Override
            public void onAdShowFailed(String error, String msg) {
                callBack.onAdShowFailed(error, msg);
            }
        });
        return mSplashAdView;
    }

    /**
     * Mirrors the other views with ad type banner, but a successful load is passed on without an
     * AD_LOAD report.
     */
    public AdRevenueView createBannerAdView(final Activity activity, final OnAdRevenueListener callBack) {
        if (bannerAdView != null) return bannerAdView;
        boolean enableAd = ConfigINIUtil.getBooleanConfig(activity, ConfigKey.ENABLE_ADREVENUE, false);
        if (!enableAd || (TextUtils.isEmpty(ConfigINIUtil.getConfigValue(activity, ConfigKey.TOPON_BANNER_ADID, ""))
                && TextUtils.isEmpty(ConfigINIUtil.getConfigValue(activity, ConfigKey.MAX_BANNER_ADID, "")))) {
            bannerAdView = new AdRevenueView() {

                @Override
                public void load(Activity activity, int width, int height) {
                }

                @Override
                public void load(Activity activity) {
                    callBack.onAdLoadedSuccess();

                }

                @Override
                public void show(String placement) {
                    callBack.onAdShowClosed(true);
                }

                @Override
                public void show(String placement, ViewGroup viewGroup) {
                    callBack.onAdShowClosed(true);
                }

                @Override
                public void destroy() {
                }

                @Override
                public boolean isReady() {
                    return true;
                }

            };
            return bannerAdView;
        }
        bannerAdView = MainModule.getInstance().getAdModule().createBannerAd(activity, new OnAdRevenueFullInfoListener() {
            @Override
            public void onAdLoadFailed(String placementId, String error) {

                callBack.onAdLoadFailed(placementId, error);

            }

            @Override
            public void onAdLoadedSuccess(AdInfo adInfo) {
                callBack.onAdLoadedSuccess();

            }

            @Override
            public void onAdShow(AdInfo adInfo) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getPublisherRevenue", adInfo.getPublisherRevenue());
                    data.put("getCurrency", adInfo.getCurrency());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_SHOW, data);
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_CLICK, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "banner", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));

                // As in the reward view, the caller gets onAdLoadedSuccess again before onAdShow.
                callBack.onAdLoadedSuccess();
                callBack.onAdShow();

            }

            @Override
            public void onAdRevenuePaid(AdInfo adInfo) {
                sendCustomRewardEvent(activity, adInfo);
            }


            @Override
            public void onAdVideoEnd(AdInfo adInfo) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_COMPLETE, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "banner", adInfo.getPlacementId(), adInfo.getPlacementId(), adInfo.getPlaybackTime(), adInfo.getRewardAmount()));

            }

            @Override
            public void onAdShowClosed(AdInfo adInfo, final boolean showSuccess) {
                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_CLOSED, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "banner", adInfo.getPlacementId(), adInfo.getPlacementId(), adInfo.getPlaybackTime(), adInfo.getRewardAmount()));

                callBack.onAdShowClosed(showSuccess);
            }

            @Override
            public void onAdClick(AdInfo adInfo) {

                JSONObject data = new JSONObject();
                try {
                    data.put("getNetworkName", adInfo.getNetworkName());
                    data.put("getScenarioId", adInfo.getScenarioId());
                    data.put("getAdSourceAdType", adInfo.getAdSourceAdType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_SHOW_CLICK, data);
                MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.AD_REDIRECT, getAdData(adInfo.getAdPlatform(), adInfo.getChannel(), "banner", adInfo.getPlacementId(), adInfo.getPlacementId(), 0, 0));

            }

            @Override
            public void onAdShowFailed(String error, String msg) {
                callBack.onAdShowFailed(error, msg);
            }
        });
        return bannerAdView;
    }

    /**
     * Adds the seven ad fields to the user base, or to a new object when that base is null;
     * callers pass the placement id as both slot id and slot name.
     */
    private JSONObject getAdData(String ad_platform, String ad_broker, String ad_type, String ad_slot_id, String ad_slot_name, int ad_play_dur, double ad_reward_amount) {
        JSONObject data = AnalysisUtils.getInstance().getUserDataBase();
        try {
            if (data == null) {
                data = new JSONObject();
            }
            data.put("ad_platform", ad_platform);
            data.put("ad_broker", ad_broker);
            data.put("ad_type", ad_type);
            data.put("ad_slot_id", ad_slot_id);
            data.put("ad_slot_name", ad_slot_name);
            data.put("ad_play_dur", ad_play_dur);
            data.put("ad_reward_amount", ad_reward_amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * With the AldUserSDK channel the URL share runs; any other channel opens customer service
     * with the same callback instead.
     */
    public void facebookShareUrl(Activity activity, ExtendCallBack extendCallBack) {
        if (mImpl instanceof AldUserSDK) {
            AldUserSDK.getInstance().facebookShareUrl(activity, extendCallBack);
        } else {
            mImpl.skipCustomerService(activity, extendCallBack);
        }
    }

    /**
     * Follows the same rule as facebookShareUrl: image share for the AldUserSDK channel, customer
     * service otherwise.
     */
    public void facebookShareImage(Activity activity, ExtendCallBack extendCallBack) {
        if (mImpl instanceof AldUserSDK) {
            AldUserSDK.getInstance().facebookShareImage(activity, extendCallBack);
        } else {
            mImpl.skipCustomerService(activity, extendCallBack);
        }

    }

    public void skipCustomerService(Activity activity, ExtendCallBack extendCallBack) {
        mImpl.skipCustomerService(activity, extendCallBack);
    }

    /**
     * Needs doRealInit to have run first, since it reads taichiPref and writes through
     * taichiSharedPreferencesEditor, both set there. An ad with no JSON value reports nothing, and
     * a missing ad_value counts as 0.
     */
    private void sendCustomRewardEvent(final Activity activity, AdInfo adInfo) {
        JSONObject data = adInfo.getJSONValue();
        if (null == data) {
            return;
        }

        double ad_value = 0;
        try {
            if (data.has("ad_value")) {
                ad_value = data.getDouble("ad_value");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The stored float and the new value are summed. Example: 0.004 stored plus 0.003 gives
        // 0.007, which is stored and reported; a further 0.005 gives 0.012, which is reported
        // while the stored sum resets to 0.
        float cache = taichiPref.getFloat("TaichiTroasCache", 0f);
        cache += ad_value;

        try {
            data.put("ad_value_cache", cache);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Reaching 0.01 empties the store; smaller sums are kept so tiny revenues add up across
        // calls.
        if (cache >= 0.01) {
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0);
        } else {
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", cache);
        }
        taichiSharedPreferencesEditor.apply();
        // The event is sent on every call with ad_value_cache set, whether or not the threshold
        // was reached.
        MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE, data);

    }

}
