package com.cybenia.common.distribute;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cybenia.common.callback.ExtendCallBack;
import com.cybenia.common.callback.ObjCallBack;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;

/**
 * Contract each distribution channel implements. Lifecycle hooks mirror the Activity and
 * Application callbacks of the same name, and purchase, login and role methods pass game state to
 * the channel.
 */
public interface IChannel {
	/**
	 * setup IChannel mode: debug = true,test：The user currently uses the test version；debug = false,official：The user currently uses formal version
	 * 
	 * @param debug
	 */
	public void setDebug(boolean debug);

	/**
	 * init game
	 * 
	 * @param activity
	 * @param callback
	 */
	public void init(Activity activity, IChannelCallback callback);

	/**
	 * ald api init game
	 * 
	 * @param activity
	 * @param callback
	 */
	public void initAfterAPI(Activity activity, IChannelCallback callback);

	/**
	 * Setting properties in Activity.onCreate(Bundle savedInstanceState)
	 * 
	 * @param activity
	 * @param savedInstanceState
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState);

	/**
	 * Setting properties in Activity.onNewIntent(Intent intent)
	 * 
	 * @param intent
	 */
	public void onNewIntent(Intent intent);

	/**
	 * Setting properties in Activity.onWindowFocusChanged(boolean hasFocus)
	 * 
	 * @param hasFocus
	 */
	public void onWindowFocusChanged(boolean hasFocus, Activity activity);

	/**
	 * Counterpart of Application.onCreate. It receives the Application, not an Activity, so no UI
	 * may be assumed here.
	 */
	public void applicationOnCreate(Application application);

	/**
	 * Counterpart of Application.attachBaseContext. It runs before applicationOnCreate, and base
	 * is the context being attached.
	 */
	public void attachBaseContext(Application application, Context base);

	/**
	 * Counterpart of Activity.onRestart for the given activity.
	 */
	public void onRestart(Activity activity);

	/**
	 * Counterpart of Activity.onStart for the given activity.
	 */
	public void onStart(Activity activity);

	/**
	 * Counterpart of Activity.onResume for the given activity.
	 */
	public void onResume(Activity activity);

	/**
	 * Counterpart of Activity.onPause for the given activity.
	 */
	public void onPause(Activity activity);

	/**
	 * Counterpart of Activity.onStop for the given activity.
	 */
	public void onStop(Activity activity);

	/**
	 * Counterpart of Activity.onDestroy. The activity should not be used for UI after this.
	 */
	public void onDestroy(Activity activity);

	/**
	 * Counterpart of Activity.onConfigurationChanged. It is passed the new configuration only.
	 */
	public void onConfigurationChanged(Configuration newConfig);

	public void onAttachedToWindow();

	public void onDetachedFromWindow();

	/**
	 * Customer center
	 * 
	 * @param activity
	 * @param callBack
	 */
	public void skipCustomerService(Activity activity, ExtendCallBack callBack);

	/**
	 * Is an independent order (false default)
	 * 
	 * @return
	 */
	public boolean isNeedChargeSign();

	/**
	 * orderCreate before
	 */
	public void orderCreateBefore(Activity activity, OrderInfo orderInfo, ObjCallBack objCallBack);

	/**
	 * Purchase product
	 * 
	 * @param activity
	 * @param orderInfo
	 *            order information
	 * @param extInfo
	 *            Extended field: order returned after ALD_createOrder, used to call the in-app payment channel
	 *            Description: After getting the order createResult, call the function that pulls up the in-app purchase item returning the order.
	 */
	public void pay(Activity activity, OrderInfo orderInfo, String extInfo);

	/**
	 * Platform user id
	 * 
	 * @return
	 */
	public String getUserId();

	/**
	 * account login
	 */
	public void login(Activity activity);

	/**
	 * account logout
	 */
	public void logout(Activity activity);

	/**
	 * Role Created
	 * 
	 * @param activity
	 * @param roleData
	 */
	public void roleCreate(Activity activity, RoleData roleData);

	/**
	 * Role Login
	 * 
	 * @param activity
	 * @param roleData
	 */
	public void roleLogin(Activity activity, RoleData roleData);

	/**
	 * User Level Changed
	 * 
	 * @param activity
	 * @param roleData
	 */
	public void roleLevelUpdate(Activity activity, RoleData roleData);

	/**
	 * Platform numeric
	 * 
	 * @return
	 */
	public int getPlatformNum();

	/**
	 * Platform Name
	 * 
	 * @return
	 */
	public String getPlatformName();

	/**
	 * Platform version
	 * 
	 * @return
	 */
	public String getPlatformVersion();

	/**
	 * should use custom user exit
	 * 
	 * @return
	 */
	public boolean showExitView(Activity activity);

	/**
	 * Counterpart of Activity.onActivityResult. requestCode identifies which channel flow started
	 * the result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * create Review
	 * 
	 * @param activity
	 */
	public void openReview(Activity activity);

	/**
	 * track event
	 * 
	 * @param context
	 * @param eventName
	 *            event name
	 * @param eventValue
	 *            event value
	 * @param channelEvent
	 *            whether need upload channel event
	 */
	public void trackEvent(Context context, String eventName, String eventValue, boolean channelEvent);

}
