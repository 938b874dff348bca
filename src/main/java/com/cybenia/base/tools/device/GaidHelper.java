/*
 * Fetches the Google advertising ID on a background thread and caches it in a lazily created
 * singleton. fetchGaid hands back the cached value at once on the caller's thread when one exists.
 * Otherwise it marks a fetch as running, queries Play services, stores the result under the
 * instance lock and posts the callback to the main looper. A null result, from limited ad tracking
 * or a failed lookup, leaves the cache empty, so the next call queries again. clearCache empties
 * the cache so the next call queries again.
 */
package com.cybenia.base.tools.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GaidHelper {

    public interface GaidCallback {
        void onResult(String gaid);
    }

    private static volatile GaidHelper instance;
    private String cachedGaid = null;
    /**
     * Read and written only under the instance lock; it stops two lookups from running at once.
     */
    private boolean isFetching = false;

    private GaidHelper() {}

    public static GaidHelper getInstance() {
        // Double-checked locking; the volatile field makes a fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (GaidHelper.class) {
                if (instance == null) {
                    instance = new GaidHelper();
                }
            }
        }
        return instance;
    }


    public void fetchGaid(Context context, GaidCallback callback) {
        synchronized (this) {
            if (cachedGaid != null) {
                if (callback != null) {
                    callback.onResult(cachedGaid);
                }
                return;
            }
            // A caller arriving while a lookup is in flight returns here, and its callback is
            // never invoked.
            if (isFetching) {
                return;
            }
            isFetching = true;
        }

        new Thread(() -> {
            String gaid = null;
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                // With limited ad tracking the ID is withheld, so this case yields null just like
                // a thrown exception.
                if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                    gaid = adInfo.getId();
                }
            } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }

            synchronized (this) {
                cachedGaid = gaid;
                isFetching = false;
            }

            String finalGaid = gaid;
            // Results from a lookup always reach the callback on the main thread, unlike the
            // cache-hit path above.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onResult(finalGaid);
                }
            });
        }).start();
    }


    /**
     * isFetching is not touched here, so a lookup already running will still store its result
     * afterwards.
     */
    public synchronized void clearCache() {
        cachedGaid = null;
    }
}
