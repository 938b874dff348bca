/*
 * Process-wide slot for the Application, filled by onApplicationInit. Until that call,
 * getApplication returns null, and ChannelFactory treats that as no channel.
 */
package com.cybenia.common.distribute.resadapter;

import android.app.Application;

/**
 * Application 级适配：在 Application.onCreate 时记下 Application，供渠道加载等使用
 */
public class ActivityAdapter {
    private Application mApplication;

    /**
     * The holder class gives lazy, thread-safe creation on the first getInstance.
     */
    private static class SingletonHolder {
        private static final ActivityAdapter INSTANCE = new ActivityAdapter();
    }

    public static ActivityAdapter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ActivityAdapter() {
    }

    public void onApplicationInit(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }
}
