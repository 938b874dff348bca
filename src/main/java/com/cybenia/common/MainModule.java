package com.cybenia.common;

import android.app.Application;

import com.cybenia.admonetize.AdRevenueModule;
import com.cybenia.common.module.DataReportModule;

/**
 * Holds the SDK's optional modules.
 */
public class MainModule {

    private static volatile MainModule instance;
    private final AdRevenueModule mAdModule = new AdRevenueModule();
    private final DataReportModule mDataReportModule = new DataReportModule();

    private MainModule() {
    }

    public AdRevenueModule getAdModule() {
        return mAdModule;
    }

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
    }

    public DataReportModule getDataReportModule() {
        return mDataReportModule;
    }
}
