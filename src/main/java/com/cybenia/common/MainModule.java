/*
 * Process-wide holder of the SDK's optional modules. The ad revenue and data report modules are
 * created with the single instance. The pay extend module is created by init only when the config
 * switch ENABLE_CLIENT_MODULE_PAY reads true, and it defaults to false. init(Application) must run
 * before getPayExtendModule can return anything but null, and before the data report module has
 * its application context.
 */
package com.cybenia.common;

import android.app.Application;

import com.cybenia.admonetize.AdRevenueModule;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.common.module.DataReportModule;
import com.cybenia.modules.payextend.RuStorePayModule;

/**
 * Holds the SDK's optional modules.
 */
public class MainModule {

    private static volatile MainModule instance;
    private final AdRevenueModule mAdModule = new AdRevenueModule();
    private final DataReportModule mDataReportModule = new DataReportModule();
    private RuStorePayModule mPayExtendModule;

    private MainModule() {
    }

    public AdRevenueModule getAdModule() {
        return mAdModule;
    }

    /**
     * Double-checked locking: the volatile field lets another thread see a fully built instance
     * without taking the lock.
     */
    public static MainModule getInstance() {
        if (instance == null) {
            synchronized (MainModule.class) {
                if (instance == null) {
                    instance = new MainModule();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        mDataReportModule.init(application);
        if (ConfigINIUtil.getBooleanConfig(application, ConfigKey.ENABLE_CLIENT_MODULE_PAY, false)) {
            mPayExtendModule = new RuStorePayModule();
        }
    }

    public DataReportModule getDataReportModule() {
        return mDataReportModule;
    }

    /**
     * The pay extend module while ENABLE_CLIENT_MODULE_PAY is on (set at init), else null.
     */
    public RuStorePayModule getPayExtendModule() {
        return mPayExtendModule;
    }
}
