/*
 * Gives the game one lazily built singleton whose methods hand their arguments to GameSdkImpl's
 * singleton, mostly to a method of the same name; exit, pay and the role calls map to
 * showExitView, showPayView and the extend-data methods. Only applicationOnCreate checks an
 * argument, and onRequestPermissionsResult is the one method that forwards nothing.
 */
package com.cybenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cybenia.common.util.futils.FLogger;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;

/**
 * 游戏对接入口：每个调用都转给 GameSdkImpl
 */
public class AldGameManger {

    /**
     * Outcome callbacks for the game; ApiSpace calls onInitFinished(false) on GameSdkImpl's
     * mSdkCallback when the init data cannot be fetched.
     */
    public interface SDKCallback {
        void onInitFinished(boolean success);

        void onLoginFinished(boolean success, AldUserData data);

        void onLogout();

        void onExit(boolean success);

        void onPayFinished(boolean success, OrderInfo orderInfo);
    }

    public interface AldPayCallback {
        void payResult(boolean success);
    }

    public interface headPortraitCallback {
    }

    public interface ProductDetailsCallback {
    }

    /**
     * The holder class is initialized only on the first getInstance call, and class initialization
     * runs once even when threads race, so there is one instance with no locking here.
     */
    private static class SingletonHolder {
        private static final AldGameManger INSTANCE = new AldGameManger();
    }

    public static AldGameManger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AldGameManger() {
    }

    public void applicationAttachBaseContext(Context context) {
        GameSdkImpl.getInstance().attachBaseContext(context);
    }

    /**
     * A null application is logged and dropped, so GameSdkImpl.applicationOnCreate is never called
     * with null from here.
     */
    public void applicationOnCreate(Application application) {
        if (application == null) {
            FLogger.d("AldGameManger applicationOnCreate: application is null");
            return;
        }
        GameSdkImpl.getInstance().applicationOnCreate(application);
    }

    public void init(Activity activity, SDKCallback callback) {
        GameSdkImpl.getInstance().init(activity, callback);
    }

    public void login(Activity activity) {
        GameSdkImpl.getInstance().login(activity);
    }

    public void logout(Activity activity) {
        GameSdkImpl.getInstance().logout(activity);
    }

    public void exit(Activity activity) {
        // exit only asks GameSdkImpl to show its exit view.
        GameSdkImpl.getInstance().showExitView(activity);
    }

    public void pay(Activity activity, OrderInfo orderInfo) {
        // The third argument of showPayView is always null from this facade.
        GameSdkImpl.getInstance().showPayView(activity, orderInfo, null);
    }

    public void roleCreate(Activity activity, RoleData roleData) {
        GameSdkImpl.getInstance().sendExtendDataRoleCreate(activity, roleData);
    }

    public void roleLogin(Activity activity, RoleData roleData) {
        // Role login goes to submitExtendDataRoleLogin while role creation goes to
        // sendExtendDataRoleCreate; both get the RoleData as given.
        GameSdkImpl.getInstance().submitExtendDataRoleLogin(activity, roleData);
    }

    public void roleLevelUp(Activity activity, RoleData roleData) {
        GameSdkImpl.getInstance().roleLevelUp(activity, roleData);
    }

    public void launchReviewFlow(Activity activity) {
        GameSdkImpl.getInstance().launchReviewFlow(activity);
    }

    public void trackEvent(Activity activity, String event, String value, boolean isRepeat) {
        GameSdkImpl.getInstance().trackEvent(activity, event, value, isRepeat);
    }

    /**
     * The parameter order here is hasFocus then activity, the same order passed to
     * GameSdkImpl.onWindowFocusChanged.
     */
    public void onWindowFocusChanged(boolean hasFocus, Activity activity) {
        GameSdkImpl.getInstance().onWindowFocusChanged(hasFocus, activity);
    }

    public void onNewIntent(Intent intent) {
        GameSdkImpl.getInstance().onNewIntent(intent);
    }

    public void onStart(Activity activity) {
        // onStart through onDestroy, and onActivityResult, pass their arguments unchanged to the
        // GameSdkImpl method of the same name.
        GameSdkImpl.getInstance().onStart(activity);
    }

    public void onResume(Activity activity) {
        GameSdkImpl.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        GameSdkImpl.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        GameSdkImpl.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        GameSdkImpl.getInstance().onDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameSdkImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the request code is logged; permissions and grantResults are not read.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // GameSdkImpl 不处理权限回调
        FLogger.d("AldGameManger onRequestPermissionsResult requestCode:" + requestCode);
    }
}
