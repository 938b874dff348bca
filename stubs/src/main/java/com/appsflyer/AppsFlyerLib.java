// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk): keeps and prints each event and answers the request listener.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** The SDK's error code for a request made without a dev key. */
    public static final int NO_DEV_KEY = 41;

    private static AppsFlyerLib sInstance;

    /** Each logged event or ad revenue, in order. */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private String mDevKey;
    private AppsFlyerConversionListener mConversionListener;
    private boolean mWaitForCustomerUserId;
    private String mCustomerUserId;
    private boolean mStarted;
    private Context mPendingContext;
    private AppsFlyerRequestListener mPendingListener;

    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        mWaitForCustomerUserId = wait;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mConversionListener = listener;
        System.out.println("[AppsFlyer] init devKey set=" + !isEmpty(devKey));
        return this;
    }

    public void setDebugLog(boolean debug) {
        System.out.println("[AppsFlyer] debug log " + debug);
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        synchronized (this) {
            if (isEmpty(devKey)) {
                listener.onError(NO_DEV_KEY, "No dev key");
                return;
            }
            mDevKey = devKey;
            if (mWaitForCustomerUserId && mCustomerUserId == null) {
                // The SDK holds the launch until the customer user id is set.
                mPendingContext = context;
                mPendingListener = listener;
                return;
            }
        }
        launch(context, listener);
    }

    public void setCustomerIdAndLogSession(String customerUserId, Context context) {
        Context pendingContext;
        AppsFlyerRequestListener pendingListener;
        synchronized (this) {
            mCustomerUserId = customerUserId;
            pendingContext = mPendingContext;
            pendingListener = mPendingListener;
            mPendingContext = null;
            mPendingListener = null;
        }
        System.out.println("[AppsFlyer] customer user id " + customerUserId);
        if (pendingListener != null) {
            launch(pendingContext, pendingListener);
        }
    }

    /** Sends the launch; the first launch of an install is reported to the conversion listener as such. */
    private void launch(Context context, AppsFlyerRequestListener listener) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        boolean firstLaunch = !sp.getBoolean("launched", false);
        sp.edit().putBoolean("launched", true).apply();
        AppsFlyerConversionListener conversionListener;
        synchronized (this) {
            mStarted = true;
            conversionListener = mConversionListener;
        }
        System.out.println("[AppsFlyer] start customerUserId=" + mCustomerUserId + " firstLaunch=" + firstLaunch);
        // Unlike the SDK, which answers after its server request, this stub calls the request
        // listener at once on the calling thread, and the conversion data is always Organic, with
        // is_first_launch read from this stub's own prefs.
        listener.onSuccess();
        if (conversionListener != null) {
            Map<String, Object> conversion = new HashMap<>();
            conversion.put("af_status", "Organic");
            conversion.put("is_first_launch", firstLaunch);
            conversionListener.onConversionDataSuccess(conversion);
        }
    }

    /**
     * Nothing is sent here: the event is only added to events and printed, while the SDK sends it
     * to its servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        if (isEmpty(mDevKey)) {
            if (listener != null) {
                listener.onError(NO_DEV_KEY, "No dev key");
            }
            return;
        }
        Map<String, Object> values = eventValues == null ? new HashMap<>() : new HashMap<>(eventValues);
        keep(eventName, values);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("monetization_network", adRevenueData.getMonetizationNetwork());
        values.put("mediation_network", adRevenueData.getMediationNetwork().getValue());
        values.put("currency", adRevenueData.getCurrencyIso4217Code());
        values.put("revenue", adRevenueData.getRevenue());
        if (additionalParameters != null) {
            values.putAll(additionalParameters);
        }
        keep("af_ad_revenue", values);
    }

    public synchronized String getDevKey() {
        return mDevKey;
    }

    public synchronized String getCustomerUserId() {
        return mCustomerUserId;
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    private void keep(String name, Map<String, Object> values) {
        Event event = new Event(name, values);
        events.add(event);
        System.out.println("[AppsFlyer] event " + event);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
