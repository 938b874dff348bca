/*
 * Forwards the SDK's advertising, payment, login and ad-revenue events to AppsFlyer, and mirrors
 * each logged event to a registered post-report listener. reportAdvertEvent is the entry point. It
 * keeps the first Context it receives and filters the event through isReportAdverEvent, which
 * stores per-install flags in SharedPreferences. It then maps the event to an AppsFlyer event name
 * and value map for logEvent, or to sendAdRevenueEvent for ad revenue. The AppsFlyer SDK is
 * initialized and started only when APPLICATION_INIT is reported, because the adapter's init
 * methods are empty. logEvent sends each event to AppsFlyer and then builds a JSON summary for the
 * listener passed to addPostReportListener, so that listener must be set before any event is
 * logged.
 */
package com.cybenia.module.datareport;

import android.content.Context;

import com.cybenia.base.tools.Utils;
import com.cybenia.base.tools.device.DeviceUtils;
import com.cybenia.base.tools.device.ManifestUtils;
import com.cybenia.base.tools.futils.FLogger;
import com.cybenia.base.tools.futils.Logger;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.base.tools.thread.ThreadManager;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.modules.datareport.adapter.IDataPostReportListener;
import com.cybenia.modules.datareport.adapter.IDataReportAdapter;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerAdNetworkEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton adapter. Its state lives in mContext, customerId and the listener, and all calls share
 * it.
 */
public class DataReportAppsflyer implements IDataReportAdapter {
    /**
     * Prefix for the ad-revenue log line in sendAdRevenueEvent.
     */
    private String TAG = "Appsflyer";
    /**
     * Created lazily by getInstance. There is no synchronization around its creation.
     */
    private static DataReportAppsflyer advertImpl;
    /**
     * Filled from the first context passed to reportAdvertEvent and never replaced. It is used for
     * the SharedPreferences flags and by the background AppsFlyer start task.
     */
    private Context mContext;
    /**
     * Receives a copy of every logged event from sendEventToWanXiang. It has no null check there,
     * so it must be set through addPostReportListener before the first logEvent call.
     */
    IDataPostReportListener mDataPostReportListener;
    /**
     * Written on the ThreadManager worker during APPLICATION_INIT, after DeviceUtils resolves the
     * customer id.
     */
    private String customerId = "";
    ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * SharedPreferences int key. The login-funnel and MAX init events are reported only while the
     * value stored under it is 0.
     */
    public final static String appsFlyerTag = "ald_sdk_first_open";


    private DataReportAppsflyer() {
    }

    /**
     * Returns the shared instance and creates it on the first call.
     */
    public static DataReportAppsflyer getInstance() {
        if (advertImpl == null) {
            advertImpl = new DataReportAppsflyer();
        }
        return advertImpl;
    }


    /**
     * Does nothing. AppsFlyer init and start happen in reportAdvertEvent when APPLICATION_INIT is
     * reported.
     */
    @Override
    public void initSDK(Context context) {


    }

    public void init(Context context) {

    }

    /**
     * Decides whether an event is sent. Requires mContext to be set, which reportAdvertEvent does
     * before calling it. There are three rules: a fixed set of events always passes, login-funnel
     * events pass under stored conditions, and every other event passes once per install.
     */
    private boolean isReportAdverEvent(AdvertStatusEnum evnet) {

        // These events are sent on every call with no stored flag, for example every purchase and
        // every ad show.
        switch (evnet) {
            case SDK_CREATE_ORDER:
            case SDK_PAY_FINISH:
            case SDK_LOGIN:
            case APPLICATION_INIT:
            case SDK_INIT:
            case GAME_LOGIN_ROLE:
            case GAME_LOGOUT_ROLE:
            case AD_OPEN_CLICK:
            case AD_SHOW:
            case AD_SHOW_CLICK:
            case AD_COMPLETE:
            case AD_REWARD:
            case AD_CLOSED:
            case SDK_AD_REDWARD_REVENUE:
                return true;
        }
        // Login-funnel and MAX init events pass only while the appsFlyerTag int is 0 and
        // SDK_SEND_LOGIN_DATA has not been reported. Once SDK_SEND_LOGIN_DATA is sent, its case
        // sets that flag, and all later funnel events, including itself, are dropped.
        switch (evnet) {

            case SDK_CLICK_REGISTER_BUTTON:
            case SDK_GOOGLE_LOGIN:
            case SDK_Guest_LOGIN:
            case SDK_FACEBOOK_LOGIN:
            case SDK_SELECT_REGISTER:
            case SDK_INITIALIZATION_START:
            case SDK_INITIALIZATION_COMPLETE:
            case SDK_POPUP_LOGIN:
            case SDK_OPEN_LOGIN:
            case SDK_SERVER_TO_LOGIN:
            case SDK_SUCCESSFUL_LOGIN:
            case SDK_LOGIN_PAGE:
            case SDK_SUCCESSFUL_REGISTER:
            case SDK_CLICK_LOGIN_BUTTON:
            case SDK_SEND_LOGIN_DATA:

            case MAX_INIT_SUCCESS:
            case MAX_INIT_TIMEOUT:
                // Both conditions read the shared preferences on each call, so a change made
                // elsewhere to appsFlyerTag takes effect immediately.
                return Utils.SpUtils.getIntValue(mContext, appsFlyerTag) == 0
                        && !Utils.SpUtils.getBooleanValue(mContext, AdvertStatusEnum.SDK_SEND_LOGIN_DATA.name());
        }

        // Any other event is reported only once
        if (Utils.SpUtils.getBooleanValue(mContext, evnet.name())) {
            // The flag named after the enum constant is already set, so this event was sent
            // before, for example a second GAME_CREATE_ROLE or SDK_REGISTER.
            return false;
        } else {
            // The flag is set before the event is logged. If logging fails later, the event is
            // still treated as sent and is not retried.
            Utils.SpUtils.setBooleanValue(mContext, evnet.name(), true);
            return true;
        }
    }

    /**
     * Does nothing. Kept to satisfy IDataReportAdapter.
     */
    @Override
    public void initAcSDK(Context context) {

    }

    /**
     * Maps an AdvertStatusEnum to AppsFlyer calls. The data argument must be a JSONObject for
     * SDK_PAY_FINISH, the AD_* events and SDK_AD_REDWARD_REVENUE, because it is cast without a
     * check.
     */
    @Override
    public void reportAdvertEvent(Context context, AdvertStatusEnum event, final Object data) {
        // Set before isReportAdverEvent because that method reads SharedPreferences through
        // mContext.
        if (mContext == null) {
            mContext = context;
        }
        if (!isReportAdverEvent(event)) {
            return;
        }

        // Shared value map. Events without payload log it empty, and the APPLICATION_INIT listener
        // reuses it for first_open.
        final Map<String, Object> eventValues = new HashMap<String, Object>();
        switch (event) {
            // SDK_INIT and SDK_LOGIN pass the filter but log nothing.
            case SDK_INIT:
                break;

            case SDK_CREATE_ORDER:
                logEvent(context, "initiated_checkout", eventValues);
                break;
            case SDK_PAY_FINISH:
                // optString returns an empty string for any missing key, so a payload without
                // amountUsd still logs af_purchase with an empty revenue.
                JSONObject jsonObject = (JSONObject) data;
                eventValues.put("af_revenue", "" + jsonObject.optString("amountUsd"));
                eventValues.put("af_currency", "USD");
                eventValues.put("af_pay", "ald");
                eventValues.put("amount_real", jsonObject.optString("amountReal"));
                eventValues.put("currency_real", jsonObject.optString("currency"));
                // The same order id goes under both af_order_id and ald_orderid.
                eventValues.put("af_order_id", jsonObject.optString("ald_orderid"));
                eventValues.put("ald_orderid", jsonObject.optString("ald_orderid"));


                Logger.d("af上报充值" + eventValues.toString());

                // Uses the application context, unlike the other cases, which pass the caller's
                // context.
                logEvent(context.getApplicationContext(), "af_purchase", eventValues);
                break;
            case SDK_LOGIN:
                break;
            case APPLICATION_INIT:
                // Attribution callbacks only log. The one side effect is a first_open event when
                // AppsFlyer reports is_first_launch as true.
                AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        // requireNonNull throws if af_status is absent from the conversion data.
                        if (Objects.requireNonNull(conversionData.get("af_status")).toString().equals("Organic")) {
                            Logger.d("AppsFlyerConversionListener Organic");
                        } else {
                            Logger.d("AppsFlyerConversionListener Non-Organic");
                        }

                        for (String attrName : conversionData.keySet()) {
                            FLogger.d("AppsFlyerConversionListener Success attribute: " + attrName + " = " + conversionData.get(attrName));

                            if (attrName.equals("is_first_launch")) {
                                // The value is cast to Boolean, so first_open is logged only when
                                // AppsFlyer supplies a true Boolean.
                                if ((Boolean) conversionData.get(attrName)) {
                                    logEvent(context, "first_open", eventValues);
                                    Logger.d("AF first_open");
                                }

                            }
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        Logger.d("AppsFlyerConversionListener error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                        for (String attrName : conversionData.keySet()) {
                            Logger.d("AppsFlyerConversionListener attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        Logger.d("AppsFlyerConversionListener Failure onAttributionFailure : " + errorMessage);
                    }

                };

                Logger.d("初始化 af");
                // Tells AppsFlyer to hold its session until a customer user id is provided. The id
                // is supplied later by setCustomerIdAndLogSession in the background task.
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                // The dev key comes from the INI config and defaults to an empty string. The log
                // below masks it as "***" when it is present.
                String appsflyerKey = ConfigINIUtil.getConfigValue(context, ConfigKey.APPSFLYER_KEY, "");
                Logger.d("AFID是" + (appsflyerKey == null || appsflyerKey.isEmpty() ? "" : "***") + " 包名是" + ManifestUtils.getPackageName(context));
                AppsFlyerLib.getInstance().init(appsflyerKey, conversionDataListener, context);

                // AppsFlyer debug logging follows the SDK's own log switch and is off by default.
                AppsFlyerLib.getInstance().setDebugLog(ConfigINIUtil.getBooleanDynamicConfig(context, ConfigKey.SDK_LOG_SWITCH, false));

                // The customer id lookup and start run off the caller's thread. They use mContext,
                // which was set at the top of reportAdvertEvent.
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        customerId = DeviceUtils.getCustomerId(mContext.getApplicationContext());
                        Logger.d("AF reportAdvertEvent active customerId = " + customerId);
                        AppsFlyerLib.getInstance().start(mContext, appsflyerKey, new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                                Logger.d("AppsFlyer:start--> onSuccess");
                            }

                            @Override
                            public void onError(int code, String msg) {
                                Logger.d("AppsFlyer:start--> onError code:" + code + "  msg:" + msg);

                            }
                        });
                        // Passing the id here releases the session held by
                        // waitForCustomerUserId(true) above.
                        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(customerId, mContext);
                    }
                });
                break;
            // GAME_CREATE_ROLE and SDK_REGISTER are not listed in isReportAdverEvent, so each
            // reaches here once per install.
            case GAME_CREATE_ROLE:
                logEvent(context, "createdRole", eventValues);
                break;

            case SDK_REGISTER:
                logEvent(context, "registration", eventValues);
                Logger.d("AppsFlyer设置SDk注册");
                break;
            case GAME_LOGIN_ROLE:
                logEvent(context, "loginRole", eventValues);
                break;
            case GAME_LOGOUT_ROLE:
                logEvent(context, "logoutRole", eventValues);
                break;
            case AD_OPEN_CLICK:
                jsonObject = (JSONObject) data;
                eventValues.put("Scene Name", jsonObject.optString("getScenarioId"));
                logEvent(context, "ad_result_click", eventValues);
                break;
            case AD_SHOW:
                jsonObject = (JSONObject) data;
                // Locale.US keeps a dot as the decimal separator. For example, 0.00123 becomes
                // "0.0012300000". A missing key makes optDouble return NaN, which formats as
                // "NaN".
                String revenue = String.format(Locale.US, "%.10f", jsonObject.optDouble("getPublisherRevenue"));
                Logger.d("report_revenue:" + revenue);
                eventValues.put("af_revenue", revenue);
                eventValues.put("af_currency", jsonObject.optString("getCurrency"));
                eventValues.put("Scene Name", jsonObject.optString("getScenarioId"));
                eventValues.put("af_ad_network_name", jsonObject.optString("getNetworkName"));
                eventValues.put("af_ad_source_type", jsonObject.optString("getAdSourceAdType"));
                logEvent(context, "ad_result_start", eventValues);
                break;
            case AD_SHOW_CLICK:
                jsonObject = (JSONObject) data;
                eventValues.put("Scene Name", jsonObject.optString("getScenarioId"));
                eventValues.put("af_ad_source_type", jsonObject.optString("getAdSourceAdType"));
                eventValues.put("af_ad_network_name", jsonObject.optString("getNetworkName"));
                logEvent(context, "ad_jump_click", eventValues);
                break;
            case AD_COMPLETE:
                jsonObject = (JSONObject) data;
                eventValues.put("Scene Name", jsonObject.optString("getScenarioId"));
                eventValues.put("af_ad_source_type", jsonObject.optString("getAdSourceAdType"));
                eventValues.put("af_ad_network_name", jsonObject.optString("getNetworkName"));
                logEvent(context, "ad_result_compile", eventValues);
                break;
            case AD_REWARD:
                jsonObject = (JSONObject) data;
                eventValues.put("Scene Name", jsonObject.optString("getScenarioId"));
                eventValues.put("af_ad_source_type", jsonObject.optString("getAdSourceAdType"));
                eventValues.put("af_ad_network_name", jsonObject.optString("getNetworkName"));
                logEvent(context, "rewarded", eventValues);
                break;
            case AD_CLOSED:
                jsonObject = (JSONObject) data;
                eventValues.put("Scene Name", jsonObject.optString("getScenarioId"));
                eventValues.put("af_ad_source_type", jsonObject.optString("getAdSourceAdType"));
                eventValues.put("af_ad_network_name", jsonObject.optString("getNetworkName"));

                logEvent(context, "ad_result", eventValues);
                break;
            // Ad revenue uses AppsFlyer's logAdRevenue instead of logEvent, so it is not mirrored
            // to the post-report listener.
            case SDK_AD_REDWARD_REVENUE:
                jsonObject = (JSONObject) data;
                sendAdRevenueEvent(jsonObject);
                break;
            case SDK_CLICK_REGISTER_BUTTON:
                logEvent(context, "sdk confirm register", eventValues);
                break;
            case SDK_GOOGLE_LOGIN:
                logEvent(context, "sdk google", eventValues);
                break;
            case SDK_Guest_LOGIN:
                logEvent(context, "sdk tourist", eventValues);
                break;
            case SDK_FACEBOOK_LOGIN:
                logEvent(context, "sdk fb", eventValues);
                break;
            case SDK_SELECT_REGISTER:
                logEvent(context, "im register", eventValues);
                break;
            case SDK_INITIALIZATION_START:
                logEvent(context, "sdk initialization start", eventValues);
                break;
            case SDK_INITIALIZATION_COMPLETE:
                logEvent(context, "sdk initialization complete", eventValues);
                break;
            case SDK_POPUP_LOGIN:
                logEvent(context, "sdk popup login", eventValues);
                break;
            case SDK_OPEN_LOGIN:
                logEvent(context, "sdk open login", eventValues);
                break;
            case SDK_SERVER_TO_LOGIN:
                logEvent(context, "sdk server to login", eventValues);
                break;
            case SDK_SUCCESSFUL_LOGIN:
                logEvent(context, "sdk successful login", eventValues);
                break;
            case SDK_LOGIN_PAGE:
                logEvent(context, "sdk login page", eventValues);
                break;
            case SDK_SUCCESSFUL_REGISTER:
                logEvent(context, "sdk successful register", eventValues);
                break;
            case SDK_CLICK_LOGIN_BUTTON:
                logEvent(context, "sdk click login button", eventValues);
                break;
            // Setting this flag closes the login funnel in isReportAdverEvent for every later
            // funnel event.
            case SDK_SEND_LOGIN_DATA:
                Utils.SpUtils.setBooleanValue(mContext, AdvertStatusEnum.SDK_SEND_LOGIN_DATA.name(), true);
                logEvent(context, "sdk send login data", eventValues);
                break;

            case MAX_INIT_SUCCESS:
                logEvent(context, "max init success", eventValues);
                break;
            case MAX_INIT_TIMEOUT:
                logEvent(context, "max init timeout", eventValues);
                break;

        }
    }

    /**
     * Builds an AppsFlyer ad revenue record from optional JSON fields and falls back to the
     * defaults below. A JSONException on one field stops parsing at that field: values read
     * earlier are kept and the rest keep their defaults.
     */
    private void sendAdRevenueEvent(JSONObject jsonObject) {

        String adPlatform = "null";
        String networkName = "null";
        double adValue = 0;
        String adUnitName = "null";
        String currency = "USD";
        String country = "US";
        // Has no default. A payload without ad_type makes the method return before anything is
        // logged.
        String adType = null;
        String adPlacement = "place";
        int adCount = 1;

        try {
            if (jsonObject.has("ad_platform")) {
                adPlatform = jsonObject.getString("ad_platform");
            }
            if (jsonObject.has("ad_value")) {
                adValue = jsonObject.getDouble("ad_value");
            }
            if (jsonObject.has("ad_network_name")) {
                networkName = jsonObject.getString("ad_network_name");
            }
            if (jsonObject.has("ad_unit_name")) {
                adUnitName = jsonObject.getString("ad_unit_name");
            }
            if (jsonObject.has("ad_currency")) {
                currency = jsonObject.getString("ad_currency");
            }
            if (jsonObject.has("ad_country")) {
                country = jsonObject.getString("ad_country");
            }
            if (jsonObject.has("ad_type")) {
                adType = jsonObject.getString("ad_type");
            }
            if (jsonObject.has("ad_placement")) {
                adPlacement = jsonObject.getString("ad_placement");
            }
            if (jsonObject.has("ad_count")) {
                adCount = jsonObject.getInt("ad_count");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AFAdRevenueData adRevenueData = null;
        // Only "topon" selects TOPON. Any other or missing platform, such as "max" or the default
        // "null", is reported as APPLOVIN_MAX.
        if (adPlatform.equals("topon")) {
            adRevenueData = new AFAdRevenueData(networkName, MediationNetwork.TOPON, currency, adValue);
        } else {
            adRevenueData = new AFAdRevenueData(networkName, MediationNetwork.APPLOVIN_MAX, currency, adValue);
        }

        Map<String, Object> additionalParameters = new HashMap<>();
        additionalParameters.put("country", country);
        additionalParameters.put("ad_unit", adUnitName);

        // Known types map to AppsFlyer event type names. An unknown value such as "Video" leaves
        // ad_type out of the parameters, but the revenue is still logged.
        if (null == adType) {
            return;
        } else if (adType.equals("Reward")) {
            additionalParameters.put("ad_type", AppsFlyerAdNetworkEventType.REWARDED.toString());
        } else if (adType.equals("Banner")) {
            additionalParameters.put("ad_type", AppsFlyerAdNetworkEventType.BANNER.toString());
        } else if (adType.equals("Interstitial")) {
            additionalParameters.put("ad_type", AppsFlyerAdNetworkEventType.INTERSTITIAL.toString());
        } else if (adType.equals("Native")) {
            additionalParameters.put("ad_type", AppsFlyerAdNetworkEventType.NATIVE.toString());
        } else if (adType.equals("AppOpen")) {
            additionalParameters.put("ad_type", AppsFlyerAdNetworkEventType.APP_OPEN.toString());
        }

        // Placement and count are added after the type check, so they appear only when ad_type was
        // present. For example, a payload without ad_count sends ad_count 1.
        additionalParameters.put("placement", adPlacement);
        additionalParameters.put("ad_count", adCount);

        FLogger.d(TAG + " sendAdRevenueEvent, adRevenueData: " + adRevenueData.toString()
                + ". additionalParameters:" + additionalParameters.toString());

        AppsFlyerLib.getInstance().logAdRevenue(
                adRevenueData,
                additionalParameters);
    }

    /**
     * Sends one event to AppsFlyer asynchronously; the callbacks only log the result. It then
     * mirrors the same name and values to the post-report listener on the calling thread, without
     * waiting for AppsFlyer.
     */
    private void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Logger.d("logEvent:" + eventName);
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.d("AppsFlyerRequestListener:" + eventName + " --> onSuccess");
            }

            @Override
            public void onError(int code, String msg) {
                Logger.d("AppsFlyerRequestListener:" + eventName + " --> onError:code:" + code + "  msg:" + msg);
            }
        });
        // Runs whatever the AppsFlyer outcome is, so the listener sees every attempted event.
        sendEventToWanXiang(context, eventName, eventValues);
    }

    /**
     * Logs a game-defined event. It skips isReportAdverEvent, so it is never deduplicated and does
     * not set mContext. The values string is expected to be a JSON object whose top-level keys
     * become event values.
     */
    @Override
    public void reportStringEvent(Context context, String eventName, String values) {
        Map<String, Object> eventValues = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(values);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects and arrays are copied as JSONObject or JSONArray values, not
                // flattened.
                Object value = jsonObject.get(key);
                eventValues.put(key, value);
            }
        } catch (JSONException e) {
            // Values that are not a JSON object are sent whole under the event name. For example,
            // eventName "level" with values "5" gives {level=5}.
            eventValues.put(eventName, values);
        }
        FLogger.d(" game event, eventName" + eventName + ", value: " + eventValues.toString());

        logEvent(context, eventName, eventValues);
    }

    /**
     * Builds the listener's record with a fixed platform of "appsflyer" and a status of "success".
     * The event values are sent as their Map.toString text, or as the string "null" when the map
     * is empty or null.
     */
    private void sendEventToWanXiang(Context context, String eventName, Map<String, Object> eventValues) {
        FLogger.d("sendEventToWanXiang. AppsFlyerRequestListener:" + eventName);
        JSONObject wanxiangReportData = new JSONObject();
        try {
            wanxiangReportData.put("report_platform", "appsflyer");
            wanxiangReportData.put("report_status", "success");
            wanxiangReportData.put("report_event", eventName);
            if (null != eventValues && !eventValues.isEmpty()) {
                wanxiangReportData.put("report_content", eventValues.toString());
            } else {
                wanxiangReportData.put("report_content", "null");
            }
        } catch (JSONException e) {
            Logger.e("sendEventToWanXiang failed. AppsFlyerRequestListener:" + eventName);
            // Turns a JSON failure into an unchecked exception, which propagates out of logEvent
            // to the caller.
            throw new RuntimeException(e);
        }
        // Every mirrored event is reported under EVENT_REPORT. The real event name travels inside
        // report_event.
        mDataPostReportListener.onPostReport(context, AdvertStatusEnum.EVENT_REPORT, wanxiangReportData);
    }

    /**
     * Formats the millisecond gap as a Date and reads its day of month in the default time zone.
     * In UTC, a gap of exactly two days is 3 January 1970, so the method returns 3. Gaps of a
     * month or more wrap around.
     */
    private int getTime(long time2, long time1) {

        SimpleDateFormat dfs = new SimpleDateFormat("dd");

        Date date = new Date(time2 - time1);

        return Integer.parseInt(dfs.format(date));

    }

    /**
     * Replaces any earlier listener. Only the last one registered receives mirrored events.
     */
    @Override
    public void addPostReportListener(IDataPostReportListener listener) {
        mDataPostReportListener = listener;
    }

}
