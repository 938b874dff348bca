package com.cybenia.modules.datareport.adapter;

import android.content.Context;

import org.json.JSONObject;

/**
 * Told after an adapter has reported an event, with what it reported.
 */
public interface IDataPostReportListener {

    void onPostReport(Context context, AdvertStatusEnum status, JSONObject data);
}
