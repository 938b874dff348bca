/*
 * Bridges the framework's platform template to the AldGameManger SDK: application and activity
 * lifecycle calls are forwarded to the SDK, and SDK callbacks are turned into PlatformCallback
 * results. init must run first, because it stores the activity that most SDK calls receive and
 * registers the one listener that reports init, login, logout, exit and pay outcomes. A successful
 * SDK login stores uid, which pay orders and role reports later read. Paying first asks the
 * framework's server for an order id, then builds an OrderInfo from the current game parameters
 * and opens the SDK payment.
 */
package com.mellerel.forald;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.PlatformTmp;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.bcore.platform.internal.PlatformHttp;
import com.mellerel.bcore.platform.internal.callback.IOrderCallback;
import com.mellerel.bcore.platform.internal.data.GameParams;
import com.mellerel.framework.ErrorCode;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.platform.IVerifyCallBack;
import com.mellerel.framework.platform.MelleRelComImpl;
import com.mellerel.framework.util.DeviceUtil;
import com.mellerel.framework.util.ProgressBarUtil;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.stat.StatsInternal;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台对接接口的实现类
 */

public class PluginImpl extends PlatformTmp {
    /**
     * Lazily created single instance, guarded by the class lock in getInstance.
     */
    private static PluginImpl instance;

    private Activity mActivity;
    /**
     * Platform user id, assigned only in a successful onLoginFinished and null until then.
     */
    String uid;
    AldGameManger manager = AldGameManger.getInstance();
    /**
     * Read once when the singleton is constructed; pay reads its "callbackurl" entry.
     */
    private final Map<String, String> configMap = SdkConfig.getInstance().getMapByName("com.mellerel.forald.PluginImpl");

    private PluginImpl() {
    }

    public static PluginImpl getInstance() {
        // The whole check-and-create runs under the class lock, so concurrent first callers get
        // the same instance.
        synchronized (PluginImpl.class) {
            if (instance == null) {
                instance = new PluginImpl();
            }
        }
        return instance;
    }

    public Activity getActivity() {
        // Only logs the problem; callers still receive null when init has not run.
        if (mActivity == null) {
            BCoreLog.e("PluginImpl.mActivity is null!please check if init method is called");
        }
        return mActivity;
    }

    /**
     * 常用生命周期方法实现如下
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void attachBaseContext(Context appContext) {
        super.attachBaseContext(appContext);
        // The SDK is notified after the template, with the raw application context.
        AldGameManger.getInstance().applicationAttachBaseContext(appContext);
    }

    @Override
    public void appOnCreate(Context appContext) {
        super.appOnCreate(appContext);
        // The Application comes from reflection, not from appContext, and may be null.
        Application application = getPlatformApplication(appContext);
        AldGameManger.getInstance().applicationOnCreate(application);

    }

    // 通过反射获取当前进程的 Application
    private Application getPlatformApplication(Context context) {
        try {
            // ActivityThread.currentApplication is a static framework method, so it is invoked
            // with a null target; any failure (class lookup, access, cast) is printed and yields
            // null, which appOnCreate passes to the SDK unchanged.
            Class<?> activityThreadClass =
                    Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");

            return (Application) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Stored before manager.init so callbacks and later lifecycle calls see the activity.
        this.mActivity = activity;
        // 初始化SDK，并设置监听
        manager.init(activity, new AldGameManger.SDKCallback() {
            @Override
            public void onInitFinished(boolean success) {
                // Success reports ErrorCode.SUCCESS, failure reports ErrorCode.INIT_FAILED, each
                // with its event name as the message.
                if (success) {
                    BCoreLog.d("ald_game 初始化成功");
                    PlatformCallback.getInstance().initResult("onInitSuccess", ErrorCode.SUCCESS);
                } else {
                    BCoreLog.d("ald_game 初始化失败");
                    PlatformCallback.getInstance().initResult("onInitFailed", ErrorCode.INIT_FAILED);
                }
            }

            @Override
            public void onLoginFinished(boolean success, AldUserData aldUserData) {
                if (success) {
                    BCoreLog.d("ald_game 登入成功");
                    // Kept on the instance so later pay orders and role reports carry the platform
                    // user id.
                    uid = aldUserData.getUserId();
                    String sign = aldUserData.getSign();
                    String timestamp = aldUserData.getTimestamp();
                    String userName = aldUserData.getUserName();
                    // The channel value is read but discarded.
                    aldUserData.getChannel(); //渠道号
                    BCoreLog.d("userData: " + aldUserData.toString());
                    // The SDK's sign is sent as access_token; the four-field JSON string goes
                    // through generateTokenEx, and the verification's code and message are passed
                    // straight to loginResult.
                    String token = MelleRelComImpl.generateTokenEx(PluginBase.loginParam(uid, sign, userName, timestamp).toString());
                    MelleRelComImpl.loginVerify(uid, token, new IVerifyCallBack() {
                        @Override
                        public void callBack(int code, String msg) {
                            PlatformCallback.getInstance().loginResult(msg, code);
                        }

                    });
                }else{
                    // A failed SDK login reports the fixed code -10104 without any server
                    // verification.
                    PlatformCallback.getInstance().loginResult("onLoginFailed",-10104);
                }
            }

            @Override
            public void onLogout() {
                BCoreLog.d("ald_game 登出成功");
                PlatformCallback.getInstance().logoutResult("onLogoutSuccess", ErrorCode.SUCCESS, 109);
            }

            @Override
            public void onExit(boolean confirmed) {
                // An exit that is not confirmed reports nothing.
                if (confirmed) {
                    BCoreLog.d("ald_game 退出游戏");
                    PlatformCallback.getInstance().exitResult("onExit", 103);
                }
            }

            @Override
            public void onPayFinished(boolean success, OrderInfo orderInfo) {
                if (success) {
                    // orderInfo is dereferenced only on the success branch.
                    BCoreLog.d("充值成功 " + orderInfo.toString());
                    PlatformCallback.getInstance().payResult("pay success", ErrorCode.SUCCESS);
                } else {
                    BCoreLog.d("充值失败 ");
                    PlatformCallback.getInstance().payResult("onPayFailed", -10204);
                }

            }
        });
    }

    /**
     * <p>
     * 执行游戏的登录逻辑
     */
    @Override
    public void login() {
        super.login();
        // Uses the stored mActivity, so init must have run before login.
        manager.login(mActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        manager.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        manager.onStart(mActivity);
    }

    @Override
    public void onResume() {
        // In onResume, onPause and onStop the SDK is called before the template; the other
        // lifecycle methods call the template first.
        manager.onResume(mActivity);
        super.onResume();
    }

    @Override
    public void onPause() {
        manager.onPause(mActivity);
        super.onPause();
    }

    @Override
    public void onStop() {
        manager.onStop(mActivity);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.onDestroy(mActivity);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        manager.onActivityResult(reqCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        manager.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    @Override
    public void exit() {
        super.exit();
        manager.exit(mActivity);
    }
    @Override
    public void logout() {
        // Only asks the SDK to log out; the result is reported later from the onLogout callback.
        manager.logout(mActivity);
    }

    /**
     * 获取透传参数
     *
     * @param defaultPid 解析失败时返回的值
     * @param data       JSON 数据
     * @return rel_pid
     */
    private String getRelPid(String defaultPid, String data) {
        // Returns defaultPid when data is not valid JSON or lacks rel_pid, since getString throws
        // JSONException in both cases.
        try {
            JSONObject json = new JSONObject(data);
            return json.getString("rel_pid");
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultPid;
        }
    }

    /**
     * 调用支付
     *
     * @param price          支付金额
     * @param productId      商品id
     * @param productName    商品名描述
     * @param productDes     商品描述
     * @param productsNum    商品数量
     * @param extension
     * @param callbackUrl    支付回调地址
     * @param callbackInfo   支付回调透传参数
     * @param orientation
     */

    @Override
    public void pay(float price, String productId, String productName, String productDes, String productsNum, String extension, String callbackUrl, String callbackInfo, int orientation) {
        // The sdk id is looked up under the same class-name key that configMap uses.
        String sdkId = SdkConfig.getInstance().getSdkIdByName("com.mellerel.forald.PluginImpl");

        GameParams gameParams = PlatformData.getInstance().getGameData();
        String serverId = gameParams.getServerId();

        // 设备识别码
        String deviceId = DeviceUtil.getDeviceIDNew(MelleRelManager.getInstance().getActivity());
        String roleId = gameParams.getRoleId();
        // Integer division turns milliseconds into whole seconds, e.g. 1234567 ms becomes "1234".
        String orderTimestamp = System.currentTimeMillis()/ 1000 + "";



        // The server order request runs first, and the SDK payment is opened only when it
        // succeeds.
        PlatformHttp.getOrderId(price, gameParams.getAccountId(), sdkId, serverId, orientation, deviceId, productId, productName, roleId,orderTimestamp,callbackInfo, new IOrderCallback() {
            @Override
            public void onFinish(int statusCode, String errMsg, String orderId) {
                BCoreLog.d("getOrderId: " + orderId+",code = "+statusCode+" ,msg = "+errMsg);
                // The progress bar is hidden and a stats event is reported for every outcome,
                // before branching on the status.
                ProgressBarUtil.hideProgressBar(mActivity);
                StatsInternal.getInstance().report("Pay", "获取订单号完成", "code = "+statusCode+" ,orderId = "+orderId+" ,msg = "+errMsg, PlatformData.getInstance().getStatsData());
                if (ErrorCode.SUCCESS == statusCode) {
                    // The game receives the order id before the SDK payment starts.
                    PlatformCallback.getInstance().orderIdResult(orderId);
                    //构造支付请求对象
                    OrderInfo payInfo = new OrderInfo();
                    // Fields are read from the same GameParams object at the time the callback
                    // runs.
                    payInfo.setServerId(gameParams.getServerId());
                    payInfo.setUid(uid);//平台账号id
                    payInfo.setServerName(gameParams.getServerName());
                    payInfo.setRoleId(gameParams.getRoleId());
                    payInfo.setRoleName(gameParams.getRoleName());
                    payInfo.setRoleLevel(gameParams.getRoleLevel());
                    payInfo.setProductDesc(productDes);
                    payInfo.setProducId(productId);
                    // The server's order id becomes the CP order id that links the SDK payment to
                    // the server order.
                    payInfo.setCpOrderId(orderId);
                    payInfo.setAmount(price);
                    // The callback URL comes from the config map rather than the callbackUrl
                    // argument, and the callback info is left empty.
                    payInfo.setCallbackURL(configMap.get("callbackurl"));
                    payInfo.setCallbackInfo("");
                    BCoreLog.i("payInfo:" + payInfo.toString());
                    manager.pay(mActivity,payInfo);
                } else {
                    //code != 1 为终止支付流程
                    PlatformCallback.getInstance().payResult(errMsg, statusCode);
                }
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openLoginPage() {
        super.openLoginPage();

    }

    @Override
    public void onEnterGame() {
        super.onEnterGame();
        // roleDataUp codes: 0 for role creation, 1 for entering the game, 2 for level-up.
        roleDataUp(1);

    }

    @Override
    public void onCreateRole() {
        super.onCreateRole();
        //创建角色
        roleDataUp(0);
    }

    @Override
    public void onLevelUp() {
        super.onLevelUp();
        roleDataUp(2);
    }

    @Override
    public void openMainPage() {
        super.openMainPage();
    }

    private void roleDataUp(int dataType) {
        // Role fields come from the converted GameData; balance is read from its extra data,
        // defaulting to "".
        GameData gameData = PlatformData.getInstance().getGameData().convert();
        RoleData roleData = new RoleData();
        roleData.setRoleId(gameData.getRoleId());
        // uid is null here if no SDK login has succeeded yet.
        roleData.setUid(uid);
        roleData.setRoleName(gameData.getRoleName());
        roleData.setRoleLevel(gameData.getRoleLevel());
        roleData.setServerId(gameData.getServerId()
        );
        roleData.setServerName(gameData.getServerName());
        roleData.setBalance(gameData.getData("balance", ""));

        // Any other dataType builds the RoleData but sends nothing to the SDK.
        if (dataType == 0) {
            manager.roleCreate(mActivity, roleData);
        } else if (dataType == 1) {
            manager.roleLogin(mActivity, roleData);
        } else if (dataType == 2) {
            manager.roleLevelUp(mActivity, roleData);
        }
    }

    @Override
    public int getLogoutType() {
        // Fixed value handed back to the framework.
        return 113;
    }

    /**
     * 其他特殊接口
     *
     * @param callParam 一般传参Map<String,Object>格式
     */
    public void getStoreReview(Map<String, Object> callParam) {
        // callParam is not read; the SDK review flow is launched on the stored activity.
        BCoreLog.d("platformReview" );
        manager.launchReviewFlow(mActivity);
    }
    public void trackEvent(Map<String, Object> callParam) {
        BCoreLog.d("trackEvent");
        // String.valueOf turns a missing key into "null", so an absent isRepeat becomes "null" and
        // gives false; only exactly "1" gives true.
        String event = String.valueOf(callParam.get("event"));
        String value = String.valueOf(callParam.get("value"));
        String isRepeat = String.valueOf(callParam.get("isRepeat"));
        manager.trackEvent(mActivity, event, value, isRepeat.equals("1") );
    }
    public void onWindowFocusChanged(Map<String, Object> callParam) {
        BCoreLog.d("onWindowFocusChanged");
        String hasFocus = String.valueOf(callParam.get("hasFocus"));
        // Same rule as trackEvent: only the string "1" means focus was gained, and a missing
        // hasFocus means false.
        manager.onWindowFocusChanged("1".equals(hasFocus), mActivity);
    }
}
