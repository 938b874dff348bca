/*
 * Tests the Firebase adapter by reading the events that the FirebaseAnalytics test class records:
 * logged takes a copy of the recorded list, and last returns the params of the most recent event
 * with a given name, or null. The tests cover what happens before and after init, purchase params,
 * ad revenue by platform with its one-cent total, and how string events are flattened. Some checks
 * also read what the adapter forwards to reports(app, "firebase").
 */
package com.cybenia.module.datareport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cybenia.common.module.advert.impl.FireBaseAdvertApi;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** S13b: the Firebase adapter behind MainModule's data report module. */
public class FireBaseAdvertApiTest extends DataReportTestBase {

    /**
     * Copies the recorded events so the stream works on a fixed list.
     */
    private List<FirebaseAnalytics.Logged> logged() {
        return new ArrayList<>(FirebaseAnalytics.getInstance(app).events);
    }

    private Bundle last(String name) {
        // reduce((a, b) -> b) keeps the last matching event; null when no event has that name.
        return logged().stream().filter(e -> e.name.equals(name)).reduce((a, b) -> b).map(e -> e.params).orElse(null);
    }

    @Test
    public void applicationInitComesFirst() throws Exception {
        FireBaseAdvertApi api = FireBaseAdvertApi.getInstance();
        // Before module.init, a GAME_LOGIN_ROLE report throws NullPointerException.
        assertThrows(NullPointerException.class, () -> api.reportAdvertEvent(app, AdvertStatusEnum.GAME_LOGIN_ROLE, null));
        // ad revenue before init logs nothing, and does not crash
        api.reportAdvertEvent(app, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE, new JSONObject().put("ad_platform", "appLovin").put("ad_value_cache", 0.02));

        module.init(activity);
        module.notifyAdvertReport(activity, AdvertStatusEnum.GAME_LOGIN_ROLE, null);
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_INITIALIZATION_START, null);
        assertNotNull(last(FirebaseAnalytics.Event.LOGIN));
        assertNotNull(last("SDK_INITIALIZATION_START"));
        // The login is also forwarded to the report store with report_event "login".
        assertEquals("login", reports(app, "firebase").get(0).getString("report_event"));
    }

    @Test
    public void purchaseParams() throws Exception {
        module.init(activity);
        // amountUsd becomes the USD value, and currency becomes currency_real; ald_orderid is
        // passed along in the same object.
        JSONObject pay = new JSONObject().put("amountUsd", "4.99").put("amountReal", "30").put("currency", "CNY").put("ald_orderid", "o-9");
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_PAY_FINISH, pay);
        Bundle p = last(FirebaseAnalytics.Event.PURCHASE);
        assertEquals(4.99, p.getDouble(FirebaseAnalytics.Param.VALUE), 1e-9);
        assertEquals("USD", p.getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals("CNY", p.getString("currency_real"));
        // No price param is set while amountUsd parses as a number.
        assertNull(p.getString(FirebaseAnalytics.Param.PRICE));

        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_PAY_FINISH, pay.put("amountUsd", "abc"));
        p = last(FirebaseAnalytics.Event.PURCHASE);
        // "abc" does not parse, so value falls back to 0.0 and the raw text is kept as price,
        // which also appears in the forwarded report_content.
        assertEquals(0.0, p.getDouble(FirebaseAnalytics.Param.VALUE), 0);
        assertEquals("abc", p.getString(FirebaseAnalytics.Param.PRICE));
        List<JSONObject> forwarded = reports(app, "firebase");
        assertTrue(forwarded.get(forwarded.size() - 1).getString("report_content").contains("\"price\":\"abc\""));
    }

    @Test
    public void revenueOnlyForAppLovinAndTopon_totalFromOneCent() throws Exception {
        module.init(activity);
        // Revenue from "unity" logs no ad_impression at all.
        JSONObject revenue = new JSONObject().put("ad_platform", "unity").put("ad_value", 0.004).put("ad_value_cache", 0.02);
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE, revenue);
        assertNull(last("ad_impression"));
        // For appLovin the impression revenue is ad_value 0.004, and a cache of 0.009 is under one
        // cent, so no total is logged.
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE, revenue.put("ad_platform", "appLovin").put("ad_value_cache", 0.009));
        assertEquals(0.004, last("Ad_Impression_Revenue").getDouble(FirebaseAnalytics.Param.VALUE), 1e-9);
        assertNull(last("Total_Ads_Revenue_001"));
        // For topon a cache of 0.012 reaches one cent, so a total of 0.012 is logged; the appLovin
        // and topon reports give two ad_impression events in all.
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE, revenue.put("ad_platform", "topon").put("ad_value_cache", 0.012));
        assertEquals(0.012, last("Total_Ads_Revenue_001").getDouble(FirebaseAnalytics.Param.VALUE), 1e-6);
        assertEquals(2, logged().stream().filter(e -> e.name.equals("ad_impression")).count());
    }

    @Test
    public void reportStringEventFlattensOneLevel() throws Exception {
        module.init(activity);
        // Only one level is flattened: the number 1 becomes "1", the nested object becomes its
        // JSON text, and a JSON null becomes "null".
        FireBaseAdvertApi.getInstance().reportStringEvent(app, "lvl", "{\"a\":1,\"b\":{\"c\":2},\"d\":null}");
        Bundle p = last("lvl");
        assertEquals("1", p.getString("a"));
        assertEquals("{\"c\":2}", p.getString("b"));
        assertEquals("null", p.getString("d"));
        // Text that is not JSON is logged as one param named after the event.
        FireBaseAdvertApi.getInstance().reportStringEvent(app, "hello", "hi there");
        assertEquals("hi there", last("hello").getString("hello"));
    }
}
