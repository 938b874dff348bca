package com.cybenia.modules.datareport.adapter;

import android.content.Context;

/**
 * One analytics back end the data report module hands each report to.
 */
public interface IDataReportAdapter {

    void initSDK(Context context);

    void initAcSDK(Context context);

    void reportAdvertEvent(Context context, AdvertStatusEnum status, Object data);

    void reportStringEvent(Context context, String eventName, String json);

    void addPostReportListener(IDataPostReportListener listener);
}
