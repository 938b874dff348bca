// Stand-in for Google Play services' advertising-id client. The device's ad settings are kept in
// Settings.Secure ("advertising_id", "limit_ad_tracking"); an id is made once, as the device does.
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static final String KEY_ID = "advertising_id";
    public static final String KEY_LIMIT = "limit_ad_tracking";

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Unlike Play services, which throws IllegalStateException when this is called on the main
        // thread, this stub answers on any thread.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        ContentResolver resolver = context.getContentResolver();
        String id = Settings.Secure.getString(resolver, KEY_ID);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            Settings.Secure.putString(resolver, KEY_ID, id);
        }
        return new Info(id, Settings.Secure.getInt(resolver, KEY_LIMIT, 0) == 1);
    }

    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            mId = id;
            mLimitAdTracking = limitAdTracking;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTracking;
        }
    }
}
