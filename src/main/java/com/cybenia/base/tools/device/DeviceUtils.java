package com.cybenia.base.tools.device;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.cybenia.base.tools.Utils;
import com.cybenia.base.tools.futils.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * Device identifiers: the Google advertising id and the customer id given to AppsFlyer.
 */
public class DeviceUtils {
    private static final String INSTALL_ID = "ald_install_id";
    private static volatile String sGaid = "";

    /**
     * Fetches the advertising id in the background and keeps it for {@link #getGaid()}.
     */
    public static void googleAdvertisingIdInit(Application application) {
        GaidHelper.getInstance().fetchGaid(application, new GaidHelper.GaidCallback() {
            @Override
            public void onResult(String gaid) {
                if (!TextUtils.isEmpty(gaid)) {
                    sGaid = gaid;
                }
            }
        });
    }

    /**
     * The advertising id once fetched, "" before or without one.
     */
    public static String getGaid() {
        return sGaid;
    }

    /**
     * The advertising id, or the Android id when ad tracking is limited or Play services are
     * missing, else an id made once per install. Blocks while it asks Play services: call it off the main thread.
     */
    public static String getCustomerId(Context context) {
        if (!TextUtils.isEmpty(sGaid)) {
            return sGaid;
        }
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && !info.isLimitAdTrackingEnabled() && !TextUtils.isEmpty(info.getId())) {
                sGaid = info.getId();
                return sGaid;
            }
        } catch (Exception e) {
            Logger.d("DeviceUtils advertising id unavailable: " + e);
        }
        return getDeviceId(context);
    }

    /**
     * The Android id, else an id made once per install.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String installId = Utils.SpUtils.getStringValue(context, INSTALL_ID);
        if (TextUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            Utils.SpUtils.setStringValue(context, INSTALL_ID, installId);
        }
        return installId;
    }
}
