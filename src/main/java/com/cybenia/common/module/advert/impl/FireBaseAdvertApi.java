/*
 * Forwards SDK lifecycle and game events to Firebase Analytics and mirrors several of them, as a
 * JSON record, to the listener set by addPostReportListener. reportAdvertEvent is the main entry:
 * APPLICATION_INIT creates the FirebaseAnalytics instance that every later case uses, so it must
 * arrive first. The role, level and purchase cases also need the listener to be set before they
 * run. Ad revenue payloads are handed to sendALAdRevenueEvent, and free-form game events go
 * through reportStringEvent, which flattens a JSON string into event parameters.
 */
package com.cybenia.common.module.advert.impl;

import android.content.Context;
import android.os.Bundle;

import com.cybenia.base.tools.futils.FLogger;
import com.cybenia.base.tools.futils.Logger;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.modules.datareport.adapter.IDataPostReportListener;
import com.cybenia.modules.datareport.adapter.IDataReportAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseAdvertApi implements IDataReportAdapter {

	/**
	 * Lazily created single instance, shared by all callers through getInstance.
	 */
	private static FireBaseAdvertApi advertImpl = null;
	private FirebaseAnalytics mFirebaseAnalytics;
	private String TAG = "FireBase";


	@Override
	public void initSDK(Context context) {

	}

	@Override
	public void initAcSDK(Context context) {

	}

	private FireBaseAdvertApi() {
	}

	public static FireBaseAdvertApi getInstance() {
		if (advertImpl == null) {
			advertImpl = new FireBaseAdvertApi();
		}

		return advertImpl;
	}

	@Override
	public void reportAdvertEvent(Context context, AdvertStatusEnum status, final Object content) {
		// The context is kept in a field and replaced on every call; sendEventToWanXiang uses the
		// latest one.
		mContext = context;

		Bundle params = new Bundle();
		switch (status) {
			case APPLICATION_INIT:
				// sdk初始化
				Logger.d(TAG + "设置SDk初始化");
				// mFirebaseAnalytics is assigned only here, and the role, level and purchase cases
				// call it without a null check.
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				break;
			case SDK_INIT:
				break;
			case GAME_CREATE_ROLE:
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
				// The mirrored record carries no content for role and level events, so
				// report_content becomes the text null.
				sendEventToWanXiang(mContext,FirebaseAnalytics.Event.SIGN_UP,null);
				break;
			case GAME_LOGIN_ROLE:
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
				sendEventToWanXiang(mContext,FirebaseAnalytics.Event.LOGIN,null);
				break;
			case GAME_UPDATE_LEVEL:
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
				sendEventToWanXiang(mContext,FirebaseAnalytics.Event.LEVEL_UP,null);
				break;
			case SDK_PAY_FINISH:
				// content must be a JSONObject here. Its amountUsd is parsed as a double: "4.99"
				// gives VALUE 4.99, while text that cannot be parsed, such as "abc", is sent as
				// PRICE and VALUE stays 0.0.
				JSONObject object = (JSONObject)content;
				double amountUsd = 0.0;
				// 支付成功
				try {
					amountUsd = Double.parseDouble(object.optString("amountUsd"));
				}catch (Exception e){
					params.putString(FirebaseAnalytics.Param.PRICE , object.optString("amountUsd"));
				}

				params.putDouble(FirebaseAnalytics.Param.VALUE, amountUsd);
				params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
				params.putString("af_pay" , "ald");
				params.putString("amount_real" , object.optString("amountReal"));
				params.putString("currency_real" , object.optString("currency"));
				params.putString("ald_orderid" , object.optString("ald_orderid"));
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
				FLogger.d(TAG + " 上报充值:" + content.toString());

				// The same parameters are built again as a JSONObject for the mirrored record; a
				// JSONException here ends the call with a RuntimeException.
				try {
					JSONObject jsonObject = new JSONObject();
					double amountUsdDouble = 0.0;
					try {
						amountUsdDouble = Double.parseDouble(object.optString("amountUsd"));
					} catch (Exception e) {
						jsonObject.put(FirebaseAnalytics.Param.PRICE , object.optString("amountUsd"));
					}
					jsonObject.put(FirebaseAnalytics.Param.VALUE, amountUsdDouble);
					jsonObject.put(FirebaseAnalytics.Param.CURRENCY, "USD");
					jsonObject.put("af_pay" , "ald");
					jsonObject.put("amount_real" , object.optString("amountReal"));
					jsonObject.put("currency_real" , object.optString("currency"));
					jsonObject.put("ald_orderid" , object.optString("ald_orderid"));
					sendEventToWanXiang(mContext,FirebaseAnalytics.Event.PURCHASE , jsonObject);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				break;
			case SDK_AD_REDWARD_REVENUE:
				JSONObject revenueObject = (JSONObject)content;
				try {
					// Only appLovin and topon revenue is reported, and the return skips the rest
					// of the method. Any other platform, or a missing ad_platform, logs nothing.
					if (revenueObject.has("ad_platform") && (revenueObject.getString("ad_platform").equals("appLovin") || revenueObject.getString("ad_platform").equals("topon"))) {
						sendALAdRevenueEvent(revenueObject);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				// Any other status is logged under its enum constant name with empty parameters,
				// and only after APPLICATION_INIT has created the analytics instance.
				if (mFirebaseAnalytics != null) {
					mFirebaseAnalytics.logEvent(status.name(), params);
				}
		}
	}

	/**
	 * Turns one ad revenue payload into up to three Firebase events. ad_impression and
	 * Ad_Impression_Revenue share the same per-impression parameters, and Total_Ads_Revenue_001
	 * carries the ad_value_cache sum.
	 */
	private void sendALAdRevenueEvent(JSONObject content) {


		Bundle params = new Bundle();
		double adRevenue = 0.0;
		double cacheAdRevenue = 0;
		// Source, format and unit fields that are absent are sent as the text null.
		String adunit = "null";
		String adSource = adunit;
		String adformat = adunit;
		String currency = "USD";
		try {
			if (content.has("ad_value_cache")) {
				cacheAdRevenue = content.getDouble("ad_value_cache");
			}
			if (content.has("ad_value")) {//使用ad_value作为本次广告的固定收益
				adRevenue = content.getDouble("ad_value");
			}

			adSource = content.has("ad_source") ? content.getString("ad_source") : adSource;
			adformat = content.has("ad_format") ? content.getString("ad_format") : adformat;
			adunit = content.has("ad_unit_name") ? content.getString("ad_unit_name") : adunit;
			currency = content.has("ad_currency")?content.getString("ad_currency"):currency;
		} catch (JSONException e) {
			e.printStackTrace();
			currency = "USD";
		}

		// ad_platform falls back to appLovin when it is absent.
		params.putString("ad_platform", content.optString("ad_platform", "appLovin"));
		params.putString("ad_source",adSource);
		params.putString("ad_format",adformat);
		params.putString("ad_unit_name", adunit);
		params.putDouble(FirebaseAnalytics.Param.VALUE , adRevenue );
		params.putString(FirebaseAnalytics.Param.CURRENCY , currency );

		// 打点广告收益事件
		if(mFirebaseAnalytics != null){
			FLogger.d(TAG + " Ad_Impression_Revenue事件，上报广告收益:" + params.toString());
			mFirebaseAnalytics.logEvent("ad_impression", params);
			mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
		}

		// The cached total is sent only from 0.01 upward, so 0.015 is logged and 0.009 is not. Its
		// currency is always USD, whatever ad_currency says.
		if(cacheAdRevenue >= 0.01 && mFirebaseAnalytics != null){
			//当前ad_value_cache大于等于0.01，打点Total_Ads_Revenue_001
			FLogger.d(TAG + " Total_Ads_Revenue_001事件，上报广告收益:" + params.toString());
			Bundle param = new Bundle();
			param.putDouble(FirebaseAnalytics.Param.VALUE, cacheAdRevenue);
			param.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
			mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", param);
		}
	}

	/**
	 * A JSON object in content becomes one string parameter per key, so {"lv":5} gives lv = "5".
	 * Text that is not a JSON object is sent whole as a single parameter named by status.
	 */
	@Override
	public void reportStringEvent(Context context, String status, String content) {
		Bundle params = new Bundle();
		try {
			JSONObject json = new JSONObject(content);
			Iterator<String> jsonKeys = json.keys();
			while (jsonKeys.hasNext()) {
				String key = jsonKeys.next();
				params.putString(key, valueToString(json.get(key)));
			}
		}catch (JSONException e){
			params.putString(status, content);
		}

		FLogger.d(TAG + " game event, eventName" + status + ", value: " + params.toString());
		if(mFirebaseAnalytics != null){
			mFirebaseAnalytics.logEvent(status, params);
		}
	}

	/**
	 * Nested objects and arrays keep their JSON text so they fit a string parameter; null becomes
	 * the text null.
	 */
	private static String valueToString(Object object) {
		if (object == null)
			return "null";
		if ((object instanceof JSONObject) || (object instanceof JSONArray)) {
			return object.toString();
		}
		return String.valueOf(object);
	}

	IDataPostReportListener mDataPostReportListener;
	ExecutorService executorService = Executors.newCachedThreadPool();
	private Context mContext;

	/**
	 * Wraps an event as a JSON record with the platform fixed to firebase and the status to
	 * success, then passes it to the listener as EVENT_REPORT. addPostReportListener must have
	 * been called first.
	 */
	private void sendEventToWanXiang(Context context, String eventName, Object eventValue) {
		JSONObject wanxiangReportData = new JSONObject();
		try {
			wanxiangReportData.put("report_platform", "firebase");
			wanxiangReportData.put("report_status", "success");
			wanxiangReportData.put("report_event", eventName);
			wanxiangReportData.put("report_content", null != eventValue ? eventValue.toString() : "null");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		mDataPostReportListener.onPostReport(context, AdvertStatusEnum.EVENT_REPORT, wanxiangReportData);
	}

	@Override
	public void addPostReportListener(IDataPostReportListener listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		mDataPostReportListener = listener;
	}
}
