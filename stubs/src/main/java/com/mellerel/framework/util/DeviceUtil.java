// Stand-in for the platform framework's device helper, com.mellerel.framework.util.DeviceUtil.
package com.mellerel.framework.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtil {
    /**
     * The device's id: its ANDROID_ID, else an id made from the app and the build; "" without an
     * activity.
     */
    public static String getDeviceIDNew(Activity activity) {
        if (activity == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String seed = activity.getPackageName() + "|" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
