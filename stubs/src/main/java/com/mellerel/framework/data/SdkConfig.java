// Stand-in for the platform framework's plug-in configuration, com.mellerel.framework.data.SdkConfig.
package com.mellerel.framework.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Per plug-in settings, by the plug-in's class name: its sdk id and its key/value map (for this
 * plug-in "callbackurl"). The framework fills it before it loads a plug-in.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    private final Map<String, String> mSdkIds = new HashMap<>();
    private final Map<String, Map<String, String>> mMaps = new HashMap<>();

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfig(String name, String sdkId, Map<String, String> map) {
        mSdkIds.put(name, sdkId);
        mMaps.put(name, new HashMap<>(map));
    }

    /**
     * The plug-in's map; an empty one when the framework has none for it.
     */
    public synchronized Map<String, String> getMapByName(String name) {
        Map<String, String> map = mMaps.get(name);
        return map == null ? new HashMap<String, String>() : map;
    }

    public synchronized String getSdkIdByName(String name) {
        return mSdkIds.get(name);
    }
}
