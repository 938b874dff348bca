/*
 * Fetches one image per preload call. The HTTP GET and the decode run on ThreadManager's pool, and
 * the result is posted to the main looper, where the callback gets onSuccess with the bitmap or
 * onFail. download returns null for every kind of failure, and that null is the single signal
 * preload turns into onFail.
 */
package com.cybenia.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.cybenia.base.tools.thread.ThreadManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image on the background pool and answers on the main thread.
 */
public class ImageDownloader {
    /**
     * Applied separately to connecting and to each read, so a slow transfer can take longer than
     * this in total.
     */
    private static final int TIMEOUT_MS = 15000;
    private static ImageDownloader sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onSuccess(Bitmap bitmap);

        void onFail();
    }

    /**
     * Synchronized lazy creation; the single instance owns the main-thread Handler.
     */
    public static synchronized ImageDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloader();
        }
        return sInstance;
    }

    private ImageDownloader() {
    }

    /**
     * A failed request, a non-200 answer or a body that does not decode as an image all end in onFail.
     */
    public void preload(final String url, final DownloadCallback callback) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // Posting to the main looper keeps both callbacks on the main thread, so they may
                // touch views.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            callback.onSuccess(bitmap);
                        } else {
                            callback.onFail();
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoInput(true);
            // Any status other than 200 gives null; getResponseCode is called a second time only
            // for the log line.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LoggerUtil.d("ImageDownloader " + url + " -> " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null when the bytes are not an image, and that null reaches
                // onFail.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LoggerUtil.d("ImageDownloader " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including the early return and any exception.
                connection.disconnect();
            }
        }
    }
}
