// Stand-in for the OAID library: the makers whose phones carry an OAID service support it, and the
// OAID is the device's stable id derived from its ANDROID_ID, answered off the calling thread.
package com.flayone.oaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MyOAID {
    private static final List<String> MAKERS = Arrays.asList(
            "huawei", "honor", "xiaomi", "redmi", "oppo", "vivo", "oneplus", "realme", "meizu", "samsung", "lenovo", "zte", "nubia");

    public static boolean isSupportOAID(Context context) {
        return Build.MANUFACTURER != null && MAKERS.contains(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }

    public static void getOAID(Context context, ResultCallBack callBack) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Thread(() -> callBack.onResult(isSupportOAID(context) && androidId != null
                ? UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString() : "")).start();
    }
}
