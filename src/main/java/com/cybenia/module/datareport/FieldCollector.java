/*
 * Gathers event fields into three insertion-ordered string maps, keyed by Fields constants. The
 * first holds app identity from config and the package. The second holds per-event context: the
 * user, locale, network and client time. The third holds the device's hardware details. Every
 * value goes through put, which drops null and empty strings, so each map holds only known values.
 * The methods share no state and read current values on each call, so additionalInfo's client time
 * and network reflect the moment it is called.
 */
package com.cybenia.module.datareport;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cybenia.base.Costants;
import com.cybenia.base.tools.device.DeviceUtils;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.modules.datareport.events.Fields;
import com.cybenia.sdk.model.AldUserData;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The fields every WanXiang event carries, under the names in {@link Fields}. Values that are not
 * known (yet) are left out rather than sent empty.
 */
public class FieldCollector {

    /**
     * App and game identity; also sent as the query of the options request.
     */
    public static Map<String, String> collectAppInfo(Context context) {
        // LinkedHashMap keeps the order of the puts, so the options request query lists the fields
        // in this order.
        Map<String, String> map = new LinkedHashMap<>();
        put(map, Fields.APP_ID, ConfigINIUtil.getConfigValue(context, ConfigKey.APP_ID, ""));
        put(map, Fields.GAME_ID, ConfigINIUtil.getConfigValue(context, ConfigKey.GAME_GAMEID, ""));
        put(map, Fields.CHANNEL_ID, ConfigINIUtil.getConfigValue(context, ConfigKey.CHANNEL_ID, ""));
        ApplicationInfo appInfo = context.getApplicationInfo();
        // String.valueOf turns the label's CharSequence into plain text.
        put(map, Fields.APP_NAME, String.valueOf(context.getPackageManager().getApplicationLabel(appInfo)));
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null, and put then leaves the field out.
            put(map, Fields.APP_VERSION, packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always there.
        }
        put(map, Fields.SDK_VERSION, Costants.ALD_SDK_VERSION);
        put(map, Fields.OS, "android");
        put(map, Fields.OS_VERSION, Build.VERSION.RELEASE);
        return map;
    }

    /**
     * The player, the advertising id and where and when the event happens.
     */
    public static Map<String, String> additionalInfo(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        put(map, Fields.USER_ID, AldUserData.getInstance().getUserId());
        put(map, Fields.ALD_GAID, DeviceUtils.getGaid());
        Locale locale = Locale.getDefault();
        // Locale.toString joins language and country with an underscore, for example en_US.
        // getCountry then gives US, or an empty string that put drops.
        put(map, Fields.LOCALE, locale.toString());
        put(map, Fields.COUNTRY_CODE, locale.getCountry());
        put(map, Fields.TIMEZONE, TimeZone.getDefault().getID());
        put(map, Fields.NETWORK_TYPE, networkType(context));
        // Milliseconds since the epoch, in decimal, read at the moment of this call.
        put(map, Fields.CLIENT_TIME, String.valueOf(System.currentTimeMillis()));
        return map;
    }

    /**
     * The device: make, screen, CPU, memory, storage and ids.
     */
    public static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        put(map, Fields.DEVICE_BRAND, Build.BRAND);
        put(map, Fields.DEVICE_MANU, Build.MANUFACTURER);
        put(map, Fields.DEVICE_MODEL, Build.MODEL);
        put(map, Fields.DEVICE_NAME, Build.DEVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width, then height, in pixels as the display metrics report them, for example 1080x2340.
        put(map, Fields.SCREEN_RES, metrics.widthPixels + "x" + metrics.heightPixels);
        put(map, Fields.SCREEN_DENS, String.valueOf(metrics.densityDpi));
        // The first ABI is the device's preferred one; an empty array leaves the field out.
        if (Build.SUPPORTED_ABIS.length > 0) {
            put(map, Fields.CPU_ARCHITECTURE, Build.SUPPORTED_ABIS[0]);
        }
        put(map, Fields.CPU_MODEL, Build.HARDWARE);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // totalMem is given in bytes.
            put(map, Fields.RAM_TOTAL, String.valueOf(memoryInfo.totalMem));
        }
        try {
            StatFs statFs = new StatFs(context.getFilesDir().getPath());
            // Both sizes are in bytes, for the file system that holds the app's files directory.
            put(map, Fields.ROM_TOTAL, String.valueOf(statFs.getTotalBytes()));
            put(map, Fields.ROM_AVAILABLE, String.valueOf(statFs.getAvailableBytes()));
        } catch (IllegalArgumentException e) {
            // No file system stats for this path.
        }
        put(map, Fields.ANDROID_ID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        put(map, Fields.IS_ROOTED, String.valueOf(isRooted()));
        put(map, Fields.IS_EMULATOR, String.valueOf(isEmulator()));
        return map;
    }

    private static String networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, gives null capabilities and so "none".
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "none";
        }
        // The checks run in order, so a network with both Wi-Fi and cellular transports reports
        // wifi.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ethernet" : "other";
    }

    private static boolean isRooted() {
        // A su binary in any of these directories counts as rooted; failing that, a build signed
        // with test keys does.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    private static boolean isEmulator() {
        // Any one of these build markers flags an emulator, so a real device whose fingerprint,
        // model or hardware happens to match is flagged too.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    private static void put(Map<String, String> map, String key, String value) {
        // Null and empty values both count as unknown and are skipped, so an existing key is never
        // overwritten with an empty value.
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
