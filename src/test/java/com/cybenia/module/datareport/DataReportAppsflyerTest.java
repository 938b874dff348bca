/*
 * Checks how the data report module turns AdvertStatusEnum notifications into AppsFlyer events,
 * and which of those events are copied to WanXiang. setUp runs after DataReportTestBase's resets:
 * it registers the Play services package, initializes MainModule and the module, then waits for
 * AppsFlyer to start. Tests read AppsFlyerLib's recorded events: logged lists their names, last
 * returns the values of the newest event with a given name, and reports reads the WanXiang events
 * saved on disk.
 */
package com.cybenia.module.datareport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.appsflyer.AppsFlyerLib;
import com.cybenia.common.MainModule;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** S13a: the AppsFlyer adapter behind MainModule's data report module. */
public class DataReportAppsflyerTest extends DataReportTestBase {

    @Before
    public void setUp() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailability.GMS_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(gms);
        MainModule.getInstance().init(app);
        module.init(activity);
        // Starting AppsFlyer does not finish inside init, so the test polls for up to 20 s.
        await("AppsFlyer start", () -> AppsFlyerLib.getInstance().isStarted());
    }

    private List<String> logged() {
        List<String> names = new ArrayList<>();
        events().forEach(e -> names.add(e.name));
        return names;
    }

    private List<AppsFlyerLib.Event> events() {
        // Takes a snapshot copy, so filtering and streaming run over a fixed list.
        return new ArrayList<>(AppsFlyerLib.getInstance().events);
    }

    private Map<String, Object> last(String name) {
        // reduce keeps the newest matching event. get throws NoSuchElementException when no event
        // of that name was logged.
        return events().stream().filter(e -> e.name.equals(name)).reduce((a, b) -> b).get().values;
    }

    @Test
    public void applicationInitStartsWithSettingsKeyAndCustomerId() throws Exception {
        assertEquals("prinodor-af-key", AppsFlyerLib.getInstance().getDevKey());
        // AppsFlyer's customer user id is set to the GAID that the advertising-id client returns.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), AppsFlyerLib.getInstance().getCustomerUserId());
        await("first_open", () -> logged().contains("first_open"));
    }

    @Test
    public void funnelOnlyWhileFirstOpenIsZeroAndBeforeLoginData_otherEventsOnce() {
        // While the appsFlyerTag preference is 1, funnel events such as sdk open login are
        // dropped. Setting it back to 0 lets them through.
        app.getSharedPreferences("ald_sdk_sp", 0).edit().putInt(DataReportAppsflyer.appsFlyerTag, 1).commit();
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_OPEN_LOGIN, null);
        assertFalse(logged().contains("sdk open login"));
        app.getSharedPreferences("ald_sdk_sp", 0).edit().putInt(DataReportAppsflyer.appsFlyerTag, 0).commit();
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_OPEN_LOGIN, null);
        // Send login data and create role are sent twice each but logged once each. The login page
        // event, sent after login data, is never logged.
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_SEND_LOGIN_DATA, null);
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_LOGIN_PAGE, null);
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_SEND_LOGIN_DATA, null);
        module.notifyAdvertReport(activity, AdvertStatusEnum.GAME_CREATE_ROLE, null);
        module.notifyAdvertReport(activity, AdvertStatusEnum.GAME_CREATE_ROLE, null);
        List<String> names = logged();
        assertTrue(names.contains("sdk open login"));
        assertEquals(1, names.stream().filter("sdk send login data"::equals).count());
        assertFalse(names.contains("sdk login page"));
        assertEquals(1, names.stream().filter("createdRole"::equals).count());
    }

    @Test
    public void payValuesAdRevenueByTypeAndEachEventReachesWanXiang() throws Exception {
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_PAY_FINISH, new JSONObject()
                .put("amountUsd", "4.99").put("amountReal", "30").put("currency", "CNY").put("ald_orderid", "o-7"));
        Map<String, Object> pay = last("af_purchase");
        // Purchase revenue is the USD amount under af_currency USD, while the charged amount and
        // its currency travel under their own keys.
        assertEquals("4.99", pay.get("af_revenue"));
        assertEquals("USD", pay.get("af_currency"));
        assertEquals("30", pay.get("amount_real"));
        assertEquals("CNY", pay.get("currency_real"));
        assertEquals("o-7", pay.get("af_order_id"));

        // an ad shown where the decimal separator is a comma still reports its revenue with a dot
        Locale.setDefault(Locale.GERMANY);
        try {
            module.notifyAdvertReport(activity, AdvertStatusEnum.AD_SHOW, new JSONObject().put("getPublisherRevenue", 0.0012));
        } finally {
            Locale.setDefault(Locale.US);
        }
        // The revenue is written with ten decimals and a dot even under a German locale: 0.0012
        // becomes 0.0012000000.
        assertEquals("0.0012000000", last("ad_result_start").get("af_revenue"));

        JSONObject revenue = new JSONObject().put("ad_platform", "topon").put("ad_value", 0.02)
                .put("ad_network_name", "pangle").put("ad_value_cache", 0.02);
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE, revenue);
        // Without an ad_type no ad revenue event is logged.
        assertFalse(logged().contains("af_ad_revenue"));
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE, revenue.put("ad_type", "Reward"));
        Map<String, Object> ad = last("af_ad_revenue");
        assertEquals("topon", ad.get("mediation_network"));
        // An ad_type of Reward maps to REWARDED.
        assertEquals("REWARDED", ad.get("ad_type"));
        assertEquals(0.02, (Double) ad.get("revenue"), 1e-9);
        // put changes the same JSONObject, so ad_type is still Reward here, and an appLovin
        // platform is reported as applovinmax.
        module.notifyAdvertReport(activity, AdvertStatusEnum.SDK_AD_REDWARD_REVENUE, revenue.put("ad_platform", "appLovin"));
        assertEquals("applovinmax", last("af_ad_revenue").get("mediation_network"));

        List<String> reported = new ArrayList<>();
        // Of these events, the purchase is forwarded to WanXiang as an appsflyer report, but ad
        // revenue is not.
        for (JSONObject e : reports(app, "appsflyer")) {
            reported.add(e.getString("report_event"));
        }
        assertTrue(reported.toString(), reported.contains("af_purchase"));
        assertFalse(reported.contains("af_ad_revenue"));
    }
}
