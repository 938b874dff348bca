/*
 * Like the full-info listener but with no AdInfo arguments and no revenue, click or video-end
 * events.
 */
package com.cybenia.modules.adrevenue.adapter;

/**
 * Game-facing ad listener.
 */
public interface OnAdRevenueListener {

    void onAdLoadedSuccess();

    void onAdLoadFailed(String placementId, String error);

    void onAdShow();

    void onAdShowClosed(boolean showSuccess);

    void onAdShowFailed(String error, String msg);
}
