/*
 * Success-side events pass the AdInfo for the placement, while load and show failures pass only
 * strings, so no AdInfo is there to read on failure.
 */
package com.cybenia.modules.adrevenue.adapter;

/**
 * The ad module's detailed event listener for one placement.
 */
public interface OnAdRevenueFullInfoListener {

    void onAdLoadFailed(String placementId, String error);

    void onAdLoadedSuccess(AdInfo adInfo);

    void onAdShow(AdInfo adInfo);

    void onAdRevenuePaid(AdInfo adInfo);

    void onAdClick(AdInfo adInfo);

    void onAdVideoEnd(AdInfo adInfo);

    void onAdShowClosed(AdInfo adInfo, boolean showSuccess);

    void onAdShowFailed(String error, String msg);
}
