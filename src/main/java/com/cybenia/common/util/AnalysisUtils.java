/*
 * Builds a JSON base holding the signed-in user id and the advertising id, and sends page-view and
 * click reports through MainModule's data report module. Each send starts from a fresh base, adds
 * its own fields, and goes out as PAGE_IMPRESSION or USER_CLICK. With no adapters enabled, the
 * report reaches no one.
 */
package com.cybenia.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.cybenia.base.tools.device.DeviceUtils;
import com.cybenia.common.MainModule;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.modules.datareport.events.Fields;
import com.cybenia.sdk.model.AldUserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the player's base report data and reports page views and clicks.
 */
public class AnalysisUtils {
    private static final AnalysisUtils instance = new AnalysisUtils();

    private AnalysisUtils() {
    }

    public static AnalysisUtils getInstance() {
        return instance;
    }

    /**
     * A new object at each call (callers add to it): the user id and the advertising id, when known.
     */
    public JSONObject getUserDataBase() {
        JSONObject data = new JSONObject();
        try {
            String userId = AldUserData.getInstance().getUserId();
            // Empty or missing ids are left out rather than sent blank.
            if (!TextUtils.isEmpty(userId)) {
                data.put(Fields.USER_ID, userId);
            }
            if (!TextUtils.isEmpty(DeviceUtils.getGaid())) {
                data.put(Fields.ALD_GAID, DeviceUtils.getGaid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void sendPageEvent(Context context, String pageTitle) {
        JSONObject data = getUserDataBase();
        try {
            data.put(Fields.PAGE_TITLE, pageTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Before DataReportModule.init(Activity) runs, the adapter list is empty, so this report
        // is dropped.
        MainModule.getInstance().getDataReportModule().notifyAdvertReport(context, AdvertStatusEnum.PAGE_IMPRESSION, data);
    }

    public void sendClickEvent(Context context, String pageTitle, String elementName) {
        JSONObject data = getUserDataBase();
        try {
            // If the first put throws, the second one is skipped, but the report is still sent
            // with whatever the object holds.
            data.put(Fields.PAGE_TITLE, pageTitle);
            data.put(Fields.ELEMENT_NAME, elementName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainModule.getInstance().getDataReportModule().notifyAdvertReport(context, AdvertStatusEnum.USER_CLICK, data);
    }
}
