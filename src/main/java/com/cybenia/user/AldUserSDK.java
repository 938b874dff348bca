/*
 * Implements the channel interface for the SDK's own account platform: lifecycle hooks either pass
 * to GooglePay or do nothing, login runs AutoLoginUtil with an AutoLoginListener, and logout
 * clears the stored Session and user id before telling the channel callback. init or initAfterAPI
 * must run first, because they store the IChannelCallback that login, logout and showExitView use.
 * Payment stores the order in InnerOrderInfo and starts a Google billing flow, while role events
 * and trackEvent go to the data-report module when one exists. It also opens account binding and
 * the store review page, and shares a store link or a screenshot to Facebook through one share
 * helper.
 */
package com.cybenia.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.cybenia.channel.GooglePay;
import com.cybenia.common.MainModule;
import com.cybenia.common.callback.ExtendCallBack;
import com.cybenia.common.callback.ObjCallBack;
import com.cybenia.common.distribute.IChannel;
import com.cybenia.common.distribute.IChannelCallback;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.InnerOrderInfo;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;
import com.cybenia.user.distribute.IThird;
import com.cybenia.user.third.ThirdLoginSdk;
import com.cybenia.user.utils.AutoLoginUtil;
import com.cybenia.user.view.activity.AccountBindActivity;
import com.cybenia.user.view.activity.WebviewPageActivity;
import com.cybenia.user.view.ui.loginview.AutoLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 自有渠道 "ald"：账号登录、绑定、Facebook 分享、第三方登录
 */
public class AldUserSDK implements IChannel {
    public static final String PLATFORM_NAME = "ald";
    /**
     * Package the share intents target first; share falls back to a chooser when no activity in it
     * resolves.
     */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /** 第三方登录（Google、Facebook） */
    public IThird mThird = new ThirdLoginSdk();
    /**
     * Set by init and initAfterAPI; login, logout and showExitView use it, so they depend on one
     * of those having run.
     */
    private IChannelCallback mCallback;

    /**
     * Holder class means the single instance is created on the first getInstance call, with class
     * initialisation doing the locking.
     */
    private static class SingletonHolder {
        private static final AldUserSDK INSTANCE = new AldUserSDK();
    }

    public static AldUserSDK getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AldUserSDK() {
    }

    @Override
    public void setDebug(boolean debug) {
        FLogger.d("AldUserSDK setDebug " + debug);
    }

    @Override
    public void init(Activity activity, IChannelCallback callback) {
        mCallback = callback;
        // Google billing setup begins at init, ahead of any pay call.
        GooglePay.getInstance().startGoogle();
    }

    @Override
    public void initAfterAPI(Activity activity, IChannelCallback callback) {
        mCallback = callback;
        // Reports a successful init straight away; this channel does no further setup after the
        // API step.
        callback.onInitFinished(true);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, Activity activity) {
    }

    @Override
    public void applicationOnCreate(Application application) {
        // Restores the saved Session into AldUserInitData at app start, before any login call
        // reads it; it is null when nothing valid is stored.
        AldUserInitData.getInstance().mSession = Session.load(application);
    }

    @Override
    public void attachBaseContext(Application application, Context base) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
        // GooglePay receives the start, resume and destroy events; the other lifecycle hooks do
        // nothing for this channel.
        GooglePay.getInstance().onStart();
    }

    @Override
    public void onResume(Activity activity) {
        GooglePay.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        GooglePay.getInstance().onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void skipCustomerService(Activity activity, ExtendCallBack callBack) {
        activity.startActivity(new Intent(activity, WebviewPageActivity.class).putExtra("CUSTOMER_SERVICE_URL", "1"));
        FLogger.d("AldUserSDK skipCustomerService");
    }

    @Override
    public boolean isNeedChargeSign() {
        // This channel needs no order signature step.
        return false;
    }

    @Override
    public void orderCreateBefore(Activity activity, OrderInfo orderInfo, ObjCallBack objCallBack) {
        // 下单扩展参数：游戏订单的 ext（如 {"pay_type":"coin"}）
        objCallBack.onFinish(orderInfo.getExt() == null ? "" : orderInfo.getExt());
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, String extInfo) {
        FLogger.d("AldUserSDK pay " + orderInfo + " ext:" + extInfo);
        // The order goes into the shared InnerOrderInfo first, and then billing is launched with
        // the SDK order id, the amount as text and the channel product id.
        InnerOrderInfo.getInstance().setOrderInfo(orderInfo);
        GooglePay.getInstance().launchBillingFlow(orderInfo.getAldOrderId(), String.valueOf(orderInfo.getAmount()), orderInfo.getChannelProductId());
    }

    @Override
    public String getUserId() {
        return AldUserData.getInstance().getUserId();
    }

    @Override
    public void login(Activity activity) {
        // Marks a login in progress; AutoLoginListener clears this flag on success.
        AldTempData.getInstance().isLogin = true;
        // AutoLoginUtil runs the attempt, and the listener either reports success to the game or
        // shows the login view.
        new AutoLoginUtil(activity, new AutoLoginListener(activity, mCallback)).execute();
    }

    @Override
    public void logout(Activity activity) {
        // Clears the in-memory session, the stored copy and the user id before notifying the game,
        // so a later login starts without a saved session.
        AldUserInitData.getInstance().mSession = null;
        Session.clear(activity);
        AldUserData.getInstance().setUserId(null);
        mCallback.onLogout();
    }

    @Override
    public void roleCreate(Activity activity, RoleData roleData) {
        reportRole(activity, AdvertStatusEnum.GAME_CREATE_ROLE, roleData);
    }

    @Override
    public void roleLogin(Activity activity, RoleData roleData) {
        reportRole(activity, AdvertStatusEnum.GAME_LOGIN_ROLE, roleData);
    }

    @Override
    public void roleLevelUpdate(Activity activity, RoleData roleData) {
        reportRole(activity, AdvertStatusEnum.GAME_UPDATE_LEVEL, roleData);
    }

    /**
     * Builds the role payload and sends it with the given status, and does nothing when no
     * data-report module is configured. A JSONException keeps the fields put so far, and the
     * report still goes out.
     */
    private void reportRole(Activity activity, AdvertStatusEnum status, RoleData roleData) {
        if (MainModule.getInstance().getDataReportModule() == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", getUserId());
            data.put("role_id", roleData.getRoleId());
            data.put("role_name", roleData.getRoleName());
            data.put("role_level", roleData.getRoleLevel());
            data.put("server_id", roleData.getServerId());
            data.put("server_name", roleData.getServerName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainModule.getInstance().getDataReportModule().notifyAdvertReport(activity, status, data);
    }

    @Override
    public int getPlatformNum() {
        return 0;
    }

    @Override
    public String getPlatformName() {
        return PLATFORM_NAME;
    }

    @Override
    public String getPlatformVersion() {
        return "1.0";
    }

    @Override
    public boolean showExitView(Activity activity) {
        // Exits with no confirmation view: the game is told to exit at once and true is returned.
        mCallback.onExit(true);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to mThird for the third-party sign-in flows.
        mThird.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void openReview(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    @Override
    public void trackEvent(Context context, String eventName, String eventValue, boolean channelEvent) {
        FLogger.d("AldUserSDK trackEvent " + eventName + " " + eventValue);
        // When no data-report module exists, events are only logged.
        if (MainModule.getInstance().getDataReportModule() != null) {
            MainModule.getInstance().getDataReportModule().reportStringEvent(context, eventName, eventValue);
        }
    }

    public void bindAccount(Activity activity) {
        // Opens the binding screen without the automatic_popup extra, so AccountBindActivity
        // passes false to its fragment.
        activity.startActivity(new Intent(activity, AccountBindActivity.class));
    }

    /** 分享游戏的商店链接到 Facebook */
    public void facebookShareUrl(Activity activity, ExtendCallBack callBack) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        share(activity, intent);
    }

    /** 分享当前画面截图到 Facebook */
    public void facebookShareImage(Activity activity, ExtendCallBack callBack) {
        View view = activity.getWindow().getDecorView();
        // Draws the whole decor view into a bitmap. Math.max keeps each side at least 1 pixel,
        // because createBitmap rejects a zero width or height, for example before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Saves the screenshot to the shared media store and gets back a content URI string; null
        // means the insert failed, and a toast is shown instead of sharing.
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "share", null);
        if (path == null) {
            Utils.ToastUtil.show(activity, "share failed");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        share(activity, intent);
    }

    private void share(Activity activity, Intent intent) {
        // Targets the Facebook app directly. If nothing there resolves, the package restriction is
        // removed and a chooser titled Facebook lets the user pick any app that accepts the
        // content.
        intent.setPackage(FACEBOOK_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, "Facebook");
        }
        activity.startActivity(intent);
    }
}
