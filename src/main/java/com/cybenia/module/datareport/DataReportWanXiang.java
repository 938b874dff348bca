/*
 * Collects analytics events, turns each into a JSON record stamped with a server-corrected time,
 * and keeps them in a persisted pending queue that is batched, gzip-compressed, encrypted,
 * HMAC-signed and posted to a tracking endpoint. initConfig must run first: it loads both
 * persisted queues, reads the domain and secret, fetches the server options whose success starts
 * the heartbeat, flush and retry schedulers, and fetches the server clock to compute a time
 * offset. Events enter through reportAdvertEvent, reportStringEvent or reportEvent and land in
 * eventQueue; once packed, a batch moves to questQueue, and each send result decides through the
 * retry policy whether it stays for the retry scheduler or is dropped. Both queues are guarded by
 * one lock object, and each change to a queue is written back through QueueStorage.
 */
package com.cybenia.module.datareport;

import android.content.Context;
import android.text.TextUtils;

import com.cybenia.base.callback.ResultCallBack;
import com.cybenia.base.callback.ResultInfo;
import com.cybenia.base.callback.ResultInfoCallBack;
import com.cybenia.base.tools.futils.FLogger;
import com.cybenia.base.tools.futils.Logger;
import com.cybenia.base.tools.http.HttpUtil;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.module.datareport.protect.CompressUtil;
import com.cybenia.module.datareport.protect.CryptoUtil;
import com.cybenia.module.datareport.protect.SignUtil;
import com.cybenia.module.datareport.retry.DefaultRetryPolicy;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.modules.datareport.adapter.IDataPostReportListener;
import com.cybenia.modules.datareport.adapter.IDataReportAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the data report adapter and is meant to be reached through getInstance, so the
 * queues, schedulers and options below are shared by every caller.
 */
public class DataReportWanXiang implements IDataReportAdapter {

    /**
     * Created eagerly when the class loads; no queues exist until initConfig loads them.
     */
    private static final DataReportWanXiang instance = new DataReportWanXiang();
    /**
     * Read from the WANXIANG_URL setting in initConfig and joined directly to each endpoint path,
     * so the configured value needs its own trailing slash.
     */
    private String apiDomain;
    /**
     * These three endpoint strings are rebuilt in initConfig once the domain has been read.
     */
    private String TRACK_OPTIONS_URL = apiDomain + "api/v1/track/options";
    private String TRACK_TIME_URL = apiDomain + "api/v1/track/time";
    private String TRACK_EVENTS_URL = apiDomain + "api/v1/track/events";
    /** The batch signing secret, the WANXIANG_HMAC_SECRET setting; read in initConfig. */
    private String HMAC_SECRET;
    /**
     * Application context saved by initConfig and used for every QueueStorage save.
     */
    private Context context;
    /**
     * One worker thread runs every HTTP post submitted by apiReport, so sends start in the order
     * they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Handle of the running heartbeat; null when none is running.
     */
    private ScheduledFuture<?> heartbeatTask;
    /**
     * Raw event JSON waiting to be batched, persisted with the false flag.
     */
    private Queue<EventWrapper> eventQueue;
    /**
     * Encrypted and signed batches awaiting a final send result, persisted with the true flag and
     * scanned by retryEvents.
     */
    private Queue<EventWrapper> questQueue;
    /**
     * eventScheduler drives the periodic flush and retryScheduler the periodic retryEvents; both
     * are scheduled only after the options request succeeds.
     */
    ScheduledExecutorService eventScheduler = Executors.newScheduledThreadPool(1);
    ScheduledExecutorService retryScheduler = Executors.newScheduledThreadPool(1);
    /**
     * Guards eventQueue, questQueue and lastFlushTime across caller threads, scheduler threads and
     * HTTP callbacks.
     */
    private final Object lock = new Object();
    /**
     * Milliseconds added to the local clock to approximate server time; if the server reads 2000
     * ms ahead of this device the offset is +2000. Stays zero until the time request succeeds.
     */
    private long serverTimeOffset = 0;
    /**
     * Starts at the defaults so isDisabled and maybeFlush work before the server options arrive.
     */
    private TrackOptions options = TrackOptions.defaultOptions();
    private final ScheduledExecutorService heartbeatScheduler = Executors.newScheduledThreadPool(1);
    /**
     * Null until the options request succeeds; flushEvents returns early while it is null, so
     * events only pile up in eventQueue until then.
     */
    private DefaultRetryPolicy retryPolicy;

    /**
     * The only entry point here that runs initConfig; initSDK does nothing.
     */
    @Override
    public void initAcSDK(Context context) {
        initConfig(context);
    }

    @Override
    public void initSDK(Context context) {

    }

    /**
     * Builds the field map from the caller data plus collected app, additional and device fields,
     * then maps the status to a fixed event name; statuses without a case are dropped by the
     * default branch.
     */
    @Override
    public void reportAdvertEvent(Context context, AdvertStatusEnum statusEnum, Object data) {
        FLogger.d("开始埋点上报, statusEnum: " + statusEnum + ", data: " + data);
        HashMap<String, String> mapData = checkAnalysisData(data);

        // checkAnalysisData returns null for null or unparseable data, so such events still go out
        // carrying only the collected fields.
        if (mapData == null) {
            mapData = new HashMap<>();
        }
        // Collected fields are added after the caller fields, so a collected key overwrites a
        // caller value with the same name.
        mapData.putAll(FieldCollector.collectAppInfo(context));
        mapData.putAll(FieldCollector.additionalInfo(context));
        mapData.putAll(FieldCollector.collectDeviceInfo(context));

        switch (statusEnum) {
            case SDK_INIT:
                reportEvent("app_launch",mapData);
                break;
            case SDK_INITIALIZATION_START:
                reportEvent("sdk_init_start",mapData);
                break;
            case SDK_INITIALIZATION_COMPLETE:
                reportEvent("sdk_init_complete",mapData);
                break;
            case HEARTBEAT:
                reportEvent("app_heartbeat",mapData);
                break;
            case APP_ERROR:
                reportEvent("app_error",mapData);
                break;
            case APP_EXIT:
                reportEvent("app_exit",mapData);
                // The exit event is queued first, then the periodic heartbeat is cancelled so no
                // heartbeat follows the exit.
                stopHeartbeat();
                break;
            case PAGE_IMPRESSION:
                reportEvent("page_impression",mapData);
                break;
            case USER_CLICK:
                reportEvent("user_click",mapData);
                break;
            case SDK_REGISTER:
                reportEvent("user_register",mapData);
                break;
            case USER_LOGIN:
                reportEvent("user_login",mapData);
                break;
            case USER_LOGOUT:
                reportEvent("user_logout",mapData);
                break;
            case ROLE_ADD:
                reportEvent("role_add",mapData);
                break;
            case ROLE_LOGIN:
                reportEvent("role_login",mapData);
                break;
            case ROLE_UPGRADE:
                reportEvent("role_upgrade",mapData);
                break;
            case CREATE_ORDER:
                reportEvent("create_order",mapData);
                break;
            case PAY_START:
                reportEvent("pay_start",mapData);
                break;
            case PAY_SUCCESS:
                reportEvent("pay_success",mapData);
                break;
            case AD_LOAD:
                reportEvent("ad_load",mapData);
                break;
            case AD_CLICK:
                reportEvent("ad_click",mapData);
                break;
            case AD_CLOSED:
                reportEvent("ad_closed",mapData);
                break;
            case AD_COMPLETE:
                reportEvent("ad_completed",mapData);
                break;
            case AD_REDIRECT:
                reportEvent("ad_redirect",mapData);
                break;
            case AD_REWARD:
                reportEvent("ad_reward",mapData);
                break;
            // Queues two events from the same map and, when the cached revenue reaches the
            // threshold, a third one; reportEvent serializes the map at call time, so the value
            // and currency added below appear only in the third event.
            case SDK_AD_REDWARD_REVENUE:
                reportEvent("ad_impression",mapData);
                reportEvent("Ad_Impression_Revenue",mapData);
                FLogger.d("Ad_Impression_Revenue事件，上报广告收益:" + mapData.toString());

                String adCurrency = "USD";
                double adValueThreshold = 0.01;
                // checkAnalysisData stores ad_value_cache via getDouble, so 0.05 arrives as "0.05"
                // and 1 as "1.0". Without it (absent, or data unreadable) no total is reported.
                String adValueStr = mapData.get("ad_value_cache");
                double adValue = adValueStr == null ? 0 : Double.parseDouble(adValueStr);
                // With the 0.01 threshold, a cached value of 0.005 sends no total, while 0.05
                // sends Total_Ads_Revenue_001 with value "0.05" and currency "USD".
                if( adValue >= adValueThreshold) {
                    FLogger.d("WanXiang Total_Ads_Revenue_001事件，上报广告收益:" + mapData.toString());
                    mapData.put("value",String.valueOf(adValue));
                    mapData.put("currency", adCurrency);
                    reportEvent("Total_Ads_Revenue_001",mapData);
                }
                break;
            case MAX_INIT_SUCCESS:
                reportEvent("max_init_success",mapData);
                break;
            case MAX_INIT_TIMEOUT:
                reportEvent("max_init_timeout",mapData);
                break;
            case EVENT_REPORT:
                reportEvent("event_report",mapData);
                break;
            default:
                break;
        }
    }
    /**
     * Parses the text form of data as a JSON object and copies only the listed keys whose string
     * form is non-empty; any JSONException, from malformed text or an unreadable value, discards
     * every field and returns null.
     */
    private HashMap<String, String> checkAnalysisData(Object data) {
        if (data == null) {
            return null;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            // Parsing data.toString() lets callers pass either a JSONObject or a JSON string, as
            // the heartbeat does with a JSONObject.
            JSONObject jsonObj = new JSONObject(data.toString());
            //sdk参数
            if (jsonObj.has("hb_interval") && !jsonObj.getString("hb_interval").isEmpty()) {
                map.put("hb_interval", String.valueOf(jsonObj.getString("hb_interval")));
            }
            if (jsonObj.has("user_uuid") && !jsonObj.getString("user_uuid").isEmpty()) {
                map.put("user_uuid", String.valueOf(jsonObj.getString("user_uuid")));
            }
            if (jsonObj.has("utma") && !jsonObj.getString("utma").isEmpty()) {
                map.put("utma", String.valueOf(jsonObj.getString("utma")));
            }
            if (jsonObj.has("uuid") && !jsonObj.getString("uuid").isEmpty()) {
                map.put("uuid", String.valueOf(jsonObj.getString("uuid")));
            }
            if (jsonObj.has("gaid") && !jsonObj.getString("gaid").isEmpty()) {
                map.put("gaid", String.valueOf(jsonObj.getString("gaid")));
            }
            if (jsonObj.has("user_id") && !jsonObj.getString("user_id").isEmpty()) {
                map.put("user_id", String.valueOf(jsonObj.getString("user_id")));
            }
            if (jsonObj.has("openid") && !jsonObj.getString("openid").isEmpty()) {
                map.put("openid", String.valueOf(jsonObj.getString("openid")));
            }
            //游戏参数
            if (jsonObj.has("login_method") && !jsonObj.getString("login_method").isEmpty()) {
                map.put("login_method", String.valueOf(jsonObj.getString("login_method")));
            }
            if (jsonObj.has("role_id") && !jsonObj.getString("role_id").isEmpty()) {
                map.put("role_id", String.valueOf(jsonObj.getString("role_id")));
            }
            if (jsonObj.has("server_id") && !jsonObj.getString("server_id").isEmpty()) {
                map.put("server_id", String.valueOf(jsonObj.getString("server_id")));
            }
            if (jsonObj.has("server_name") && !jsonObj.getString("server_name").isEmpty()) {
                map.put("server_name", String.valueOf(jsonObj.getString("server_name")));
            }
            if (jsonObj.has("role_level") && !jsonObj.getString("role_level").isEmpty()) {
                map.put("role_level", String.valueOf(jsonObj.getString("role_level")));
            }
            if (jsonObj.has("role_vip_level") && !jsonObj.getString("role_vip_level").isEmpty()) {
                map.put("role_vip_level", String.valueOf(jsonObj.getString("role_vip_level")));
            }
            //页面点击事件上报
            if (jsonObj.has("page_title") && !jsonObj.getString("page_title").isEmpty()) {
                map.put("page_title", String.valueOf(jsonObj.getString("page_title")));
            }
            if (jsonObj.has("element_id") && !jsonObj.getString("element_id").isEmpty()) {
                map.put("element_id", String.valueOf(jsonObj.getString("element_id")));
            }
            if (jsonObj.has("element_name") && !jsonObj.getString("element_name").isEmpty()) {
                map.put("element_name", String.valueOf(jsonObj.getString("element_name")));
            }
            //SDK上报
            if (jsonObj.has("report_platform") && !jsonObj.getString("report_platform").isEmpty()) {
                map.put("report_platform", String.valueOf(jsonObj.getString("report_platform")));
            }
            if (jsonObj.has("report_status") && !jsonObj.getString("report_status").isEmpty()) {
                map.put("report_status", String.valueOf(jsonObj.getString("report_status")));
            }
            if (jsonObj.has("report_event") && !jsonObj.getString("report_event").isEmpty()) {
                map.put("report_event", String.valueOf(jsonObj.getString("report_event")));
            }
            if (jsonObj.has("report_content") && !jsonObj.getString("report_content").isEmpty()) {
                map.put("report_content", String.valueOf(jsonObj.getString("report_content")));
            }

            //创单上报
            if (jsonObj.has("order_id") && !jsonObj.getString("order_id").isEmpty()) {
                map.put("order_id", String.valueOf(jsonObj.getString("order_id")));
            }

            //支付上报
            if (jsonObj.has("channel_order_id") && !jsonObj.getString("channel_order_id").isEmpty()) {
                map.put("channel_order_id", String.valueOf(jsonObj.getString("channel_order_id")));
            }
            if (jsonObj.has("order_amount") && !jsonObj.getString("order_amount").isEmpty()) {
                map.put("order_amount", String.valueOf(jsonObj.getString("order_amount")));
            }
            if (jsonObj.has("pay_amount") && !jsonObj.getString("pay_amount").isEmpty()) {
                map.put("pay_amount", String.valueOf(jsonObj.getString("pay_amount")));
            }
            if (jsonObj.has("pay_currency") && !jsonObj.getString("pay_currency").isEmpty()) {
                map.put("pay_currency", String.valueOf(jsonObj.getString("pay_currency")));
            }
            if (jsonObj.has("pay_channel") && !jsonObj.getString("pay_channel").isEmpty()) {
                map.put("pay_channel", String.valueOf(jsonObj.getString("pay_channel")));
            }
            //广告收益上报
            if (jsonObj.has("ad_value_cache") && !jsonObj.getString("ad_value_cache").isEmpty()) {
                // Read as a number, so a value that cannot be read as a double throws here and the
                // whole map is lost, not just this key.
                map.put("ad_value_cache", String.valueOf(jsonObj.getDouble("ad_value_cache")));
            }
            if (jsonObj.has("ad_value") && !jsonObj.getString("ad_value").isEmpty()) {
                map.put("ad_value", String.valueOf(jsonObj.getString("ad_value")));
            }
            if (jsonObj.has("ad_source") && !jsonObj.getString("ad_source").isEmpty()) {
                map.put("ad_source", String.valueOf(jsonObj.getString("ad_source")));
            }
            if (jsonObj.has("ad_format") && !jsonObj.getString("ad_format").isEmpty()) {
                map.put("ad_format", String.valueOf(jsonObj.getString("ad_format")));
            }
            if (jsonObj.has("ad_unit_name") && !jsonObj.getString("ad_unit_name").isEmpty()) {
                map.put("ad_unit_name", String.valueOf(jsonObj.getString("ad_unit_name")));
            }
            if (jsonObj.has("ad_currency") && !jsonObj.getString("ad_currency").isEmpty()) {
                map.put("ad_currency", String.valueOf(jsonObj.getString("ad_currency")));
            }
            // May be empty when none of the listed keys are present, which callers treat like any
            // other map.
            return map;
        } catch (JSONException e) {
            Logger.e("数据转换失败，上报缺失SDK用户信息, error: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Queues the event as cp_ plus eventName; unlike reportAdvertEvent, the caller keys are
     * written after the collected fields and so override them. If jsonString is not a JSON object,
     * the whole string is stored under the event name key: eventName "level_up" with "5" gives
     * event cp_level_up carrying cp_level_up="5".
     */
    @Override
    public void reportStringEvent(Context context, String eventName, String jsonString) {
        // A missing name is ignored silently here, whereas reportEvent throws for one.
        if (eventName == null || eventName.isEmpty()) {
            return;
        }
        Map<String, String> mapData = new HashMap<>();

        // 内置参数
        final String cpPrefix = "cp_";
        final String cpKey = cpPrefix + eventName;
        mapData.putAll(FieldCollector.collectAppInfo(context));
        mapData.putAll(FieldCollector.additionalInfo(context));
        mapData.putAll(FieldCollector.collectDeviceInfo(context));

        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                // Nested objects and arrays are flattened to their JSON text so every value fits
                // the string map.
                mapData.put(key, valueToString(jsonObject.get(key)));
            }
        } catch (JSONException e) {
            mapData.put(cpKey, jsonString);
        }

        FLogger.d(" game event, eventName" + cpKey + ", value: " + mapData.toString());

        reportEvent(cpKey, mapData);
    }

    /**
     * Converts a JSON value to the string stored in the event map: null becomes the text "null",
     * objects and arrays their JSON text, anything else String.valueOf.
     */
    private static String valueToString(Object o) {
        if (o == null) {
            return "null";
        } else if (o instanceof JSONObject || o instanceof JSONArray) {
            return o.toString();
        }
        return String.valueOf(o);
    }

    @Override
    public void addPostReportListener(IDataPostReportListener listener) {

    }

    /**
     * Loads both persisted queues before any network call, so events saved by an earlier run are
     * sent again once sending starts. The options and time requests run independently; a failed
     * options request leaves retryPolicy null and no scheduler started, so events are queued and
     * saved but never sent.
     */
    public void initConfig(Context context) {
        // The assignment inside the call stores the application context, which the second load
        // then uses.
        eventQueue=QueueStorage.loadQueue(this.context = context.getApplicationContext(),false);
        questQueue=QueueStorage.loadQueue(this.context,true);
        apiDomain = ConfigINIUtil.getConfigValue(context, ConfigKey.WANXIANG_URL,"");
        TRACK_OPTIONS_URL = apiDomain + "api/v1/track/options";
        TRACK_TIME_URL = apiDomain + "api/v1/track/time";
        TRACK_EVENTS_URL = apiDomain + "api/v1/track/events";
        HMAC_SECRET = ConfigINIUtil.getConfigValue(context, ConfigKey.WANXIANG_HMAC_SECRET, "");
        Logger.d("万象域名配置"+apiDomain);

        //配置获取
        Map<String,String> extraData = FieldCollector.collectAppInfo(context);
        // The options request carries the collected app info as query parameters built by
        // buildUrlWithParams.
        String newTrackOptionsUrl = buildUrlWithParams(TRACK_OPTIONS_URL,extraData);
        HttpUtil.httpGetWithCallback(newTrackOptionsUrl, new ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        // A null response keeps the current options, the defaults on first run.
                        options = TrackOptions.fromJson(new JSONObject(response));
                    }
                    Logger.d("万象当前上报配置："+response);

                    // Started here so the heartbeat period comes from the server options just
                    // read.
                    startHeartbeat(context);
                    // Flushes every intervalSecond seconds after the previous run ends, five by
                    // default, holding the lock so it cannot interleave with maybeFlush.
                    eventScheduler.scheduleWithFixedDelay(() -> {
                        synchronized (lock) {
                            flushEvents();
                        }
                    },
                            options.intervalSecond, options.intervalSecond, TimeUnit.SECONDS);
                    // The policy is built from the server's maximum duration in hours and retry
                    // interval in seconds; creating it is what lets flushEvents start sending.
                    retryPolicy = new DefaultRetryPolicy(options.retryMaxDurationHours,options.retryInterval);
                    // Resends every stored batch once per retryInterval seconds, ten by default.
                    retryScheduler.scheduleWithFixedDelay(() ->{
                        FLogger.d("万象定时检查重试队列并上报");
                        retryEvents();
                    },  options.retryInterval,
                            options.retryInterval, TimeUnit.SECONDS);

                } catch (Exception e) {
                    FLogger.e("initConfig Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
        //时间校准
        HttpUtil.httpGetWithCallback(TRACK_TIME_URL, new ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    FLogger.d("万象当前服务器时间："+response);
                    if (response != null) {
                        // Expects the body to be plain epoch milliseconds; surrounding whitespace
                        // is trimmed, and anything unparseable is caught below and leaves the
                        // offset unchanged.
                        long serverNow = Long.parseLong(response.trim());
                        long localNow = System.currentTimeMillis();
                        // 服务器时间 - 本地时间 = 偏移量
                        serverTimeOffset = serverNow - localNow;
                    }
                } catch (Exception e) {
                    FLogger.e("initConfig Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(String error) {

            }
        });
    }
    /**
     * 将参数字典拼接到 URL 后面，形成带query参数的 URL 字符串。
     *
     * @param baseUrl 基础URL，不带参数
     * @param params 要拼接的参数键值对（支持单层字典）
     * @return 拼接后的完整 URL
     */
    private String buildUrlWithParams(String baseUrl, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);

        // An empty map returns the base URL unchanged; {a=1, b=x} gives base?a=1&b=x, with pairs
        // in the map's iteration order.
        if (!params.isEmpty()) {
            urlBuilder.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // 简单拼接，未做URL编码
                urlBuilder.append(key)
                        .append("=")
                        .append(value)
                        .append("&");
            }
            urlBuilder.deleteCharAt(urlBuilder.length() - 1); // 删除最后多余的 "&"
        }
        String newUrl = urlBuilder.toString();
        FLogger.d("Request URL: " + newUrl);
        return newUrl;
    }

    /**
     * Adds a raw event, saves the whole pending queue right away so it survives a restart, then
     * lets maybeFlush decide whether to send, all under the lock.
     */
    private void enqueueEvent(String id,String rawJson) {
        synchronized (lock) {
            eventQueue.add(EventWrapper.fromRaw(id,rawJson,System.currentTimeMillis(),0L));
            QueueStorage.saveQueue(this.context, eventQueue,false);
            maybeFlush();
        }
    }

    /**
     * Stores a packed batch under its nonce, passing the signing timestamp as both time arguments,
     * and saves the queue; unlike the raw overload it never triggers a flush.
     */
    private void enqueueEvent(String id,String encrypted,long firstSendTime,String signed,String xMask) {
        synchronized (lock) {
            questQueue.add(EventWrapper.fromEncrypted(
                    id,
                    encrypted,
                    signed,
                    xMask,
                    firstSendTime,
                    firstSendTime
            ));
            QueueStorage.saveQueue(this.context, questQueue,true);
        }
    }

    /**
     * Called by the scheduler and by maybeFlush, both holding the lock, so two flushes never copy the
     * same events.
     */
    public void flushEvents() {
        // 1. 上报逻辑
        List<EventWrapper> eventsToSend = new ArrayList<>();
        // Copies at most batchSize events from the head of the queue; they stay in eventQueue
        // until the packed batch is safely stored.
        synchronized (lock) {
            Iterator<EventWrapper> iterator = eventQueue.iterator();
            while (iterator.hasNext() && eventsToSend.size()< options.batchSize) {
                eventsToSend.add(iterator.next());
            }
        }
        if (eventsToSend.isEmpty()) return;
        // Before the options request succeeds there is no policy, so nothing leaves eventQueue.
        if (retryPolicy == null) return;

        //打包成json
        JSONArray batchArray = new JSONArray();
        // Each stored string is parsed back into an object so the batch is a JSON array of events
        // rather than an array of strings.
        for (EventWrapper eventWrapper : eventsToSend) {
            try {
                batchArray.put(new JSONObject(eventWrapper.json));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        String batchJson = batchArray.toString();

        //加密与压缩
        byte[] gzip = CompressUtil.gzip(batchJson);
        // The gzip bytes are encrypted with the constant second argument; the result map supplies
        // the "body" to send and the "X-Mask" header. A null result or empty body skips this flush
        // and leaves the events queued for the next one.
        Map<String, String> encrypt = CryptoUtil.encrypt(gzip, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1ZfrcIdnsf6JWpdkQ53+4a8VBU3SC+hCilL3s+gw6uROEZOL6tSfRN/GP0OGIG8ge3i7hPDLXh21j9BVMtIkTiooW8aeQahhalTtCoIbwH1WAponqoO0AaXImmW88PQR9bUr2AaZiT6abXl9/timrTuniXxjqTREwF0KeRhbe8ymqsVV3rii+hPVWtPgb72GnFUp7nnPhv1G5oDVKPlkyhwA7Mljcu8BPyS/4K4svpDHiVMXHBmFcwk0QMxdILAjFrAaYyGMD+rcIJA4E5DIC/nMf9TemL+tj2BovTd+bJysESJT522RDc98HJFBzKHvsFDZ1m0uRh6sNs6/T++y3QIDAQAB");
        if (encrypt != null && !TextUtils.isEmpty(encrypt.get("body"))) {
            String enBatchJson = encrypt.get("body");
            String xMask =  encrypt.get("X-Mask");

            //加签
            String nonce = generateEventId();
            // Server-corrected time that is signed, sent as X-Time and stored as the first send
            // time, so retries resend the same timestamp and signature.
            long timestamp = System.currentTimeMillis()+serverTimeOffset;
            // Signs the timestamp, nonce and encrypted body with the configured secret; an empty
            // signature leaves the events queued.
            String sign = SignUtil.sign(timestamp,nonce, enBatchJson, HMAC_SECRET);
            if (!TextUtils.isEmpty(batchJson) && !TextUtils.isEmpty(sign)) {
                //1.放入待处理队列
                enqueueEvent(nonce,enBatchJson,timestamp,sign,xMask);
                //2.从暂存队列取出
                if(retryPolicy != null && !retryPolicy.equals("")){
                    synchronized (lock) {
                        // Removes exactly the wrapper objects copied above, leaving any later
                        // events for the next flush.
                        eventQueue.removeAll(eventsToSend);
                        QueueStorage.saveQueue(this.context, eventQueue,false);
                    }
                    // The post runs on the executor thread and the callback takes the lock again
                    // later, after this flush has returned.
                    apiReport(enBatchJson, nonce, timestamp, sign,xMask, new ResultInfoCallBack() {
                        @Override
                        public void onFinish(ResultInfo info) {
                            long nowTime = System.currentTimeMillis();
                            synchronized (lock) {
                                // Finds the batch by nonce; when the policy asks for a retry it
                                // stays with lastRetryTime set to now, otherwise it is removed as
                                // sent or abandoned. If no entry matches, only the save below
                                // happens.
                                Iterator<EventWrapper> iterator = questQueue.iterator();
                                while (iterator.hasNext()) {
                                    EventWrapper wrapper = iterator.next();
                                    if (!wrapper.id.equals(nonce)) continue;

                                    if (retryPolicy.shouldRetry(
                                            info.code, info.data, info.exception, wrapper,
                                            nowTime)) {
                                        wrapper.lastRetryTime = nowTime;
                                        FLogger.d("新事件需要重试: " + info.code + " "+wrapper.id );
                                    } else {
                                        iterator.remove();
                                        FLogger.d("新事件发送成功或丢弃: " + info.code+" "+wrapper.id );
                                    }
                                    break;

                                }
                                QueueStorage.saveQueue(context, questQueue,true);
                            }
                        }
                    });
                }else {
                    FLogger.e("DataReportWanXiang: flushEvents failed, please initConfig.");
                    return;
                }

            } else {
                // Both failure branches leave the copied events in eventQueue, so the next flush
                // packs and signs them again.
                FLogger.e("万象新事件签名失败，重新尝试");
            }
        } else {
            Logger.d("万象新事件加密压缩失败，重新尝试");
        }
    }

    /**
     * Resends every stored batch with its original body, nonce, signature, mask and first
     * timestamp, so the server sees the same signed request each time; shouldQuestRetry then
     * decides per batch whether it stays.
     */
    public void retryEvents() {

        // 1. 获取重试队列拷贝
        List<EventWrapper> eventsToSend = new ArrayList<>();
        // Takes a snapshot under the lock so the sends below run without holding it while
        // callbacks change the queue.
        synchronized (lock) {
            eventsToSend.addAll(this.questQueue);
        }
        if (eventsToSend.isEmpty()){
            FLogger.d("暂无事件需要重试");
            return;
        }
        // 2. 发送逻辑
        for (EventWrapper eventWrapper : eventsToSend) {
            String nonce = eventWrapper.id;
            String enBatchJson = eventWrapper.encrypted;
            String sign = eventWrapper.signed;
            String xMask = eventWrapper.xMask;
            long timestamp = eventWrapper.firstSendTime;
            // The retry policy is never null here because the retry scheduler is started only
            // after the policy is created.
            apiReport(enBatchJson, nonce, timestamp, sign,xMask, new ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo info) {
                    long nowTime = System.currentTimeMillis();
                    // Same lookup as in flushEvents: a matching batch stays with a new
                    // lastRetryTime or is removed, and the queue is saved either way.
                    synchronized (lock) {
                        Iterator<EventWrapper> iterator = questQueue.iterator();
                        while (iterator.hasNext()) {
                            EventWrapper wrapper = iterator.next();
                            if (!wrapper.id.equals(nonce)) continue;

                            if (retryPolicy.shouldQuestRetry(
                                    info.code, info.data, info.exception, wrapper,
                                    nowTime)) {
                                wrapper.lastRetryTime = nowTime;
                                FLogger.d("重试事件需要重试: " + info.code + " "+wrapper.id );
                            } else {
                                iterator.remove();
                                FLogger.d("重试事件发送成功或丢弃: " + info.code+" "+wrapper.id );
                            }
                            break;

                        }
                        QueueStorage.saveQueue(context, questQueue,true);
                    }
                }
            });
        }
    }

    /**
     * Queues one POST on the single executor thread with the signing headers, then hands the HTTP
     * result unchanged to the caller's callback.
     */
    private void apiReport(String data,String nonce,long timestamp, String signature,String xMask,ResultInfoCallBack back) {
        executor.submit(() -> {
            // HTTP 请求实现
            Map<String,String> headers = new HashMap<>();
            headers.put("X-Time", String.valueOf(timestamp));
            headers.put("X-Nonce", nonce);
            headers.put("X-Sign", signature);
            // Sent as text/plain together with the gzip and mask headers that describe how the
            // encrypted body was produced.
            headers.put("X-Comp", "gzip");
            headers.put("X-Mask", xMask);
            headers.put("Content-Type", "text/plain");
            FLogger.d("TRACK_EVENTS_URL："+TRACK_EVENTS_URL+"headers："+headers);
            HttpUtil.httpPostWithCallback(TRACK_EVENTS_URL, data,headers, new ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo info) {
                    back.onFinish(info);
                }
            });
        });
    }

    /**
     * Joins current milliseconds with a 32-character UUID hex string; a 13-digit time gives a
     * 45-character id.
     */
    private String generateEventId() {
        // 时间戳 + 去掉连字符的UUID
        return System.currentTimeMillis() + UUID.randomUUID().toString().replace("-", "");
    }
    /**
     * Skips names on the server's disabled list, throws for an empty name, then builds the record
     * and queues it.
     */
    public void reportEvent(String eventName, Map<String,String> params) {
        if(isDisabled(eventName)){
            FLogger.e("Send event interrupt, "+eventName+" is disable.");
            return;
        }
        if (eventName == null || eventName.isEmpty()) {
            throw new IllegalArgumentException("eventName is required");
        }
        String eventId = generateEventId();
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("event_name", eventName);
            eventJson.put("event_id", eventId);
            // The time is the corrected server time in milliseconds, stored as a string.
            eventJson.put("event_time", String.valueOf(System.currentTimeMillis()+serverTimeOffset));
            if (params!=null){
                // Params are written after the built-in fields, so a param named event_name,
                // event_id or event_time overrides them.
                for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                    eventJson.put(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }

        } catch (JSONException e) {
            Logger.e("ald_game", "开始埋点上报, eventName: " + eventName + ", params: " + params);
            e.printStackTrace();
            return;
        }

        // The event id doubles as the queue entry id.
        enqueueEvent(eventId,eventJson.toString());
    }

    /**
     * Linear scan over the disabled list from the server options; a JSONException stops the scan
     * and the event is treated as enabled.
     */
    private boolean isDisabled(String eventName){
        for (int i = 0; i< options.disableEvents.length(); i++){
            try {
                if (eventName.equals(options.disableEvents.getString(i))){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return false;
    }
    public static DataReportWanXiang getInstance() {
        return instance;
    }
    /**
     * Holds the sending limits and intervals; fromJson reads dotted keys with optInt, so a missing
     * or non-numeric value falls back to the same default as the field.
     */
    public static class TrackOptions {
        public JSONArray disableEvents = new JSONArray();
        public int batchSize = 100;
        public int intervalSecond = 5;
        public int heartbeatInterval = 60;
        /**
         * 1572864 is 1.5 × 1024 × 1024 bytes, compared by maybeFlush with the summed byte length
         * of all queued event JSON.
         */
        public int batchBytes = 1572864;

        public int retryInterval = 10; //seconds
        public int retryMaxDurationHours = 60;
        public static TrackOptions fromJson(JSONObject json) {
            TrackOptions options = new TrackOptions();
            if (json.has("disabled.events")) {
                options.disableEvents = json.optJSONArray("disabled.events");
            }
            options.heartbeatInterval = json.optInt("heartbeat.interval.seconds",60);
            options.batchSize = json.optInt("batch.size",100);
            options.batchBytes = json.optInt("batch.bytes",1572864);
            options.intervalSecond = json.optInt("batch.interval.seconds",5);
            options.retryInterval = json.optInt("retry.interval.seconds",10);
            options.retryMaxDurationHours = json.optInt("retry.max.duration.hours",60);
            return options;
        }

        public static TrackOptions defaultOptions() {
            return new TrackOptions();
        }
    }

    /**
     * Returns early while a heartbeat is scheduled. Each tick reports HEARTBEAT with hb_interval
     * in milliseconds, 60 seconds giving 60000; the period is fixed when scheduled, and exceptions
     * are caught because a task that throws under scheduleWithFixedDelay stops repeating.
     */
    public void startHeartbeat(Context context) {
        if (heartbeatTask!=null && !heartbeatTask.isCancelled())return;
        heartbeatTask =  heartbeatScheduler.scheduleWithFixedDelay(() ->{
            try {
                JSONObject data = new JSONObject();
                data.put("hb_interval",options.heartbeatInterval*1000L);
                reportAdvertEvent(context,AdvertStatusEnum.HEARTBEAT,data);
            }catch (Exception e){
                FLogger.e("心跳任务出错" + e.toString());
            }
        },options.heartbeatInterval,options.heartbeatInterval, TimeUnit.SECONDS);
    }

    /**
     * Cancels with interruption and clears the handle so a later startHeartbeat can schedule
     * again.
     */
    public void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel(true);
            heartbeatTask = null;
        }
    }

    /**
     * Set when the instance is created and updated only by maybeFlush, not by the scheduled flush.
     */
    private long lastFlushTime = System.currentTimeMillis();

    /**
     * Sums the platform-default encoded byte length of every queued event, logging each one, so
     * the cost grows with the queue on every enqueue.
     */
    private int calculateQueueBytes() {
        FLogger.d("当前队列大小: "+ eventQueue.size());
        int total = 0;
        for (EventWrapper e : eventQueue) {
            FLogger.d("队列事件: "+ e.json );
            total += e.json.getBytes().length;
        }
        return total;
    }

    /**
     * Flushes when the queue reaches batchSize events, batchBytes bytes, or intervalSecond since
     * the last flush here; with defaults that is 100 events, 1572864 bytes or 5000 ms. One flush
     * sends at most batchSize events, and the time is reset even when flushEvents returns early.
     */
    private void maybeFlush() {
        synchronized (lock) {
            int count = eventQueue.size();
            int bytes = calculateQueueBytes();
            long now = System.currentTimeMillis();
            if (count >= options.batchSize
                    || bytes >= options.batchBytes
                    || (now - lastFlushTime) >= options.intervalSecond*1000L) {
                flushEvents();
                lastFlushTime = now;
            }
        }
    }
}
