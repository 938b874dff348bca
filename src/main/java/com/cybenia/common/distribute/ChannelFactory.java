package com.cybenia.common.distribute;

import android.app.Application;
import android.text.TextUtils;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.common.distribute.resadapter.ActivityAdapter;
import com.cybenia.common.util.futils.FLogger;

/**
 * Loads the channel class that the setting CHANNEL_CLASS names; null when none is named or it
 * cannot be made (the SDK then uses its own "ald" channel).
 */
public class ChannelFactory {
    public static final String CHANNEL_CLASS_KEY = "CHANNEL_CLASS";

    public static <T> T getChannel(Class<T> clazz) {
        Application application = ActivityAdapter.getInstance().getApplication();
        if (application == null) {
            return null;
        }
        String className = ConfigINIUtil.getConfigValue(application, CHANNEL_CLASS_KEY, null);
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            Object channel = Class.forName(className).getDeclaredConstructor().newInstance();
            return clazz.isInstance(channel) ? clazz.cast(channel) : null;
        } catch (Exception e) {
            FLogger.d("ChannelFactory " + className + " 加载失败：" + e);
            return null;
        }
    }
}
