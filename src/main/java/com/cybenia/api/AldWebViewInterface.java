package com.cybenia.api;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge of the floating web page (added as "gowanWebview"). The page calls
 * gowanWebview.close() and gowanWebview.pay(url); both reach the listener on the UI thread.
 */
public class AldWebViewInterface {
    private final Activity mActivity;
    private WXWebViewListener mListener;

    public interface WXWebViewListener {
        void isClose();

        void onPay(String url);
    }

    public AldWebViewInterface(Activity activity) {
        mActivity = activity;
    }

    public void setWebViewH5Listener(WXWebViewListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void close() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.isClose();
                }
            }
        });
    }

    @JavascriptInterface
    public void pay(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPay(url);
                }
            }
        });
    }
}
