/*
 * Gathers device, app and network facts for a logging SDK as static helpers that read from a
 * Context or from the Build and Locale globals. Two pieces of state live in the app's default
 * SharedPreferences: a random device cookie that is created once and then reused, and an install
 * flag that setInstalled writes and isInstalled reads. Lookups that can fail (package info,
 * telephony, assets, XML) catch the error and return a fallback such as "", "0" or "other" instead
 * of throwing. getConfigId builds on readXML, which turns an asset of one-line XML fragments into
 * a tag-to-text map.
 */
package com.elvano.sdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public final class Tools {

    /**
     * Returns the cookie saved under "device_cookie" when one exists; otherwise it creates a new
     * one and stores it, so later calls return the same value.
     */
    public static String getDeviceCookie(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String device_cookie = sp.getString("device_cookie", "");
        if (!TextUtils.isEmpty(device_cookie)) {
            return device_cookie;
        }

        // Builds 8 random letters. For each position idx picks lower or upper case with even odds,
        // then one of 26 letters is added to that base; for example idx 1 with nextInt(26) giving
        // 2 yields 'a' + 2 = 'c'.
        char[] str = new char[8];
        Random r = new Random();
        int idx;
        for (int i = 0; i < 8; i++) {
            idx = r.nextInt(2);
            char c = (char) ((idx % 2 == 0 ? 'A' : 'a') + r.nextInt(26));
            str[i] = c;
        }

        device_cookie = String.valueOf(str);

        // commit writes synchronously, so the cookie is already persisted when it is returned.
        sp.edit().putString("device_cookie", device_cookie).commit();

        return device_cookie;
    }

    // 版本
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details, since only versionName is read; a
            // NameNotFoundException falls through to the "" result.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pkgInfo != null) {
                return pkgInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设备型号
     *
     * @return 设备型号
     */
    public static String getBrand() {
        return Build.MODEL;
    }

    /**
     * imei & android_id
     */
    public static String getDeviceId(Context context) {
        // The result has the form "<imei>_<androidId>_0", with "0" for any part that is missing.
        // For example, a denied IMEI read gives "0_<androidId>_0", and a missing TelephonyManager
        // gives "0_0_0" without the Android ID being read at all.
        Log.e("Tools", "getDeviceId");
        String deviceId;
        String androidId;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            return "0_0_0";
        }

        StringBuffer sb = new StringBuffer();
        try {
            // SecurityException is caught on its own because reading the IMEI needs a phone-state
            // permission; both failure paths substitute "0".
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            Log.w("Tools", "获取imei失败，可能是权限问题");
            deviceId = "0";
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "0";
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "0";
        }
        sb.append(deviceId).append("_");

        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = "0";
        }
        sb.append(androidId).append("_0");

        Log.e("Tools", "stat imei = " + sb.toString());
        return sb.toString();
    }

    /**
     * A connected Wi-Fi network reports its type name, and any other connected type reports the
     * network's extra-info string. With no manager, no active network or no connection, the method
     * returns a fixed text.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cmg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cmg == null) {
            return "network unknown";
        }

        NetworkInfo activeNetInfo = cmg.getActiveNetworkInfo();

        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
                return activeNetInfo.getTypeName();
            }

            return activeNetInfo.getExtraInfo();
        }

        return "network unavailable";
    }

    /**
     * 网络是否畅通
     *
     * @return 是否畅通
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cmg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // With no connectivity manager, or when the check throws, the method reports connected
            // (true). Callers therefore see false only when no active network exists or it is not
            // connected.
            if (cmg == null) {
                return true;
            }
            NetworkInfo networkInfo = cmg.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * 获取Android版本信息
     *
     * @return Android版本信息
     */
    public static String getAndroidVerion() {
        String ver = Build.VERSION.RELEASE;
        // For example, RELEASE "9" gives "Android9", and an empty release gives "Android1.0".
        return "Android" + (TextUtils.isEmpty(ver) ? "1.0" : ver);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPhoneNumber(Context context) {
        // Returns the constant "-1" and does not read the context.
        return "-1";
    }

    public static String getDeviceUser(Context context) {
        return Build.USER;
    }

    /**
     * The channel id is the first line of the asset "yz_cps". A missing asset, a read error or an
     * empty first line all give "0".
     */
    public static String getChannelId(Context context) {
        try (InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("yz_cps"));
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            String channelId = bufferedReader.readLine();
            if (TextUtils.isEmpty(channelId)) {
                return "0";
            } else {
                return channelId;
            }
        } catch (Exception e) {
        }
        return "0";
    }


    /**
     * Classifies the operator by the leading digits of the subscriber id, so "46001…" becomes
     * "chinaUnicom". No TelephonyManager, an empty id or an unmatched prefix leaves "other".
     */
    public static String getNetOperator(Context context) {
        String netOperator = "other";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String imsi;
            try {
                imsi = tm.getSubscriberId();
            } catch (SecurityException e) {
                Log.w("Tools", "获取getSubscriberId失败，可能是权限问题");
                // A failed read sets "0", which matches no prefix and so also ends as "other".
                imsi = "0";
            } catch (Exception e) {
                e.printStackTrace();
                imsi = "0";
            }
            if (TextUtils.isEmpty(imsi)) {
                return netOperator;
            }
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                netOperator = "chinaMobile";
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                netOperator = "chinaUnicom";
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
                netOperator = "chinaTelecom";
            } else if (imsi.startsWith("46020")) {
                netOperator = "chinaTietong";
            }
        }
        return netOperator;
    }

    /**
     * Reads the asset line by line and parses each line as its own XML document, storing every
     * start tag's name with its text. A later tag with the same name overwrites the earlier one,
     * and a line such as "<a>1</a>" adds a -> "1". Reading stops at the first empty line or at end
     * of file, so content after a blank line is never read. Any error ends the read and returns
     * what was collected up to that point.
     */
    public static Map<String, String> readXML(Context context, String path) {

        Map<String, String> hashMap = new HashMap<String, String>();

        // The reader is closed whether the read ends or throws.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"))) {
            String line = bufferedReader.readLine();

            while (!TextUtils.isEmpty(line)) {
                InputStream stream = new ByteArrayInputStream(
                        line.getBytes("UTF-8"));
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(stream, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // nextText returns the element's text and moves to its end tag. It
                            // throws when the element holds nested tags, and that exception ends
                            // the whole read through the outer catch.
                            hashMap.put(parser.getName(), parser.nextText());
                            break;
                    }
                    eventType = parser.next();
                }

                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    public static String getConfigId(Context context) {
        Map<String,String> result = readXML(context , "spsdk_config");
        // Returns null when the asset has no osdk_conf_id tag or cannot be read.
        return result.get("osdk_conf_id");
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 是否装过
     */
    public static boolean isInstalled(Context context) {
        // Stays false until setInstalled has stored the flag.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("stats_install", false);
    }

    public static boolean setInstalled(Context context) {
        // Returns whether the commit succeeded.
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("stats_install", true).commit();
    }
}
