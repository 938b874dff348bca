/*
 * Fans each report out to the data report adapters chosen from config. init(Application) only
 * stores the application context. init(Activity) runs once: it picks the adapters from the
 * switches, registers this module as each adapter's post-report listener, starts each adapter with
 * the application and then the activity, and finally sends APPLICATION_INIT. Reports sent before
 * init(Activity) reach no adapter, because the list is still empty. A failure in one adapter is
 * logged and does not stop the others.
 */
package com.cybenia.common.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cybenia.base.tools.futils.Logger;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.common.module.advert.impl.FireBaseAdvertApi;
import com.cybenia.module.datareport.DataReportAppsflyer;
import com.cybenia.module.datareport.DataReportWanXiang;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.modules.datareport.adapter.IDataPostReportListener;
import com.cybenia.modules.datareport.adapter.IDataReportAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Hands each report to the adapters that the settings switch on. init(Activity) picks them,
 * starts them and gives them APPLICATION_INIT before any other report.
 */
public class DataReportModule implements IDataPostReportListener {

    /**
     * A copy-on-write list lets reports iterate over it while init adds adapters, without a
     * ConcurrentModificationException.
     */
    private final List<IDataReportAdapter> mAdapters = new CopyOnWriteArrayList<>();
    private Context mAppContext;
    private boolean mInited;

    public void init(Application application) {
        mAppContext = application;
    }

    public synchronized void init(Activity activity) {
        // The synchronized method and this flag make later calls no-ops, so adapters are never
        // added or started twice.
        if (mInited) {
            return;
        }
        mInited = true;
        // Falls back to the activity's application context when init(Application) was not called
        // first.
        Context app = mAppContext != null ? mAppContext : activity.getApplicationContext();
        String appsflyerKey = ConfigINIUtil.getConfigValue(app, ConfigKey.APPSFLYER_KEY, "");
        // DataReportAppsflyer needs both this switch on and a non-empty APPSFLYER_KEY; every
        // switch here defaults to false.
        if (ConfigINIUtil.getBooleanConfig(app, ConfigKey.ADVERT_REPORT_SWITCH, false)
                && !TextUtils.isEmpty(appsflyerKey)) {
            mAdapters.add(DataReportAppsflyer.getInstance());
        }
        if (ConfigINIUtil.getBooleanConfig(app, ConfigKey.ENABLE_DATA_REPORT_FIREBASE, false)) {
            mAdapters.add(FireBaseAdvertApi.getInstance());
        }
        if (ConfigINIUtil.getBooleanConfig(app, ConfigKey.ENABLE_DATA_REPORT_WANXIANG, false)) {
            mAdapters.add(DataReportWanXiang.getInstance());
        }
        for (IDataReportAdapter adapter : mAdapters) {
            // The listener is registered before initSDK, so any report an adapter posts while
            // starting already reaches onPostReport.
            adapter.addPostReportListener(this);
            adapter.initSDK(app);
            adapter.initAcSDK(activity);
        }
        Logger.d("DataReportModule adapters: " + mAdapters.size());
        notifyAdvertReport(app, AdvertStatusEnum.APPLICATION_INIT, null);
    }

    public void notifyAdvertReport(Context context, AdvertStatusEnum status, JSONObject data) {
        for (IDataReportAdapter adapter : mAdapters) {
            try {
                adapter.reportAdvertEvent(context, status, data);
            } catch (RuntimeException e) {
                Logger.e("DataReportModule " + adapter.getClass().getSimpleName() + " " + status + " failed: " + e);
            }
        }
    }

    /**
     * A game's own event (JSON object text, or any text), reported as each adapter reports such
     * events (WanXiang, for one, names it "cp_" + eventName).
     */
    public void reportStringEvent(Context context, String eventName, String json) {
        for (IDataReportAdapter adapter : mAdapters) {
            try {
                adapter.reportStringEvent(context, eventName, json);
            } catch (RuntimeException e) {
                Logger.e("DataReportModule " + adapter.getClass().getSimpleName() + " " + eventName + " failed: " + e);
            }
        }
    }

    /**
     * AppsFlyer and Firebase tell here what they reported; WanXiang gets it as its own event.
     */
    @Override
    public void onPostReport(Context context, AdvertStatusEnum status, JSONObject data) {
        // Reports are forwarded only when DataReportWanXiang was added at init. Unlike in
        // notifyAdvertReport, an exception here is not caught.
        if (mAdapters.contains(DataReportWanXiang.getInstance())) {
            DataReportWanXiang.getInstance().reportAdvertEvent(context, status, data);
        }
    }
}
