/*
 * Carries one ad event as ten final fields, set once in the constructor and returned unchanged by
 * the getters. getJSONValue writes some of them under snake_case keys, and passes the format label
 * through adType to get the Fields ad-type constant.
 */
package com.cybenia.modules.adrevenue.adapter;

import com.cybenia.modules.datareport.events.Fields;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad event as the ad module reports it: who served it, where, and what it paid.
 */
public class AdInfo {
    private final String mAdPlatform;
    private final String mChannel;
    private final String mPlacementId;
    private final String mNetworkName;
    private final String mScenarioId;
    private final String mAdSourceAdType;
    private final double mPublisherRevenue;
    private final String mCurrency;
    private final int mPlaybackTime;
    private final double mRewardAmount;

    public AdInfo(String adPlatform, String channel, String placementId, String networkName, String scenarioId,
                  String adSourceAdType, double publisherRevenue, String currency, int playbackTime, double rewardAmount) {
        mAdPlatform = adPlatform;
        mChannel = channel;
        mPlacementId = placementId;
        mNetworkName = networkName;
        mScenarioId = scenarioId;
        mAdSourceAdType = adSourceAdType;
        mPublisherRevenue = publisherRevenue;
        mCurrency = currency;
        mPlaybackTime = playbackTime;
        mRewardAmount = rewardAmount;
    }

    public String getAdPlatform() {
        return mAdPlatform;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public String getScenarioId() {
        return mScenarioId;
    }

    public String getAdSourceAdType() {
        return mAdSourceAdType;
    }

    public double getPublisherRevenue() {
        return mPublisherRevenue;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public int getPlaybackTime() {
        return mPlaybackTime;
    }

    public double getRewardAmount() {
        return mRewardAmount;
    }

    /**
     * The revenue of this impression in the keys the revenue reports read (ad_value and friends);
     * null if it cannot be built.
     */
    public JSONObject getJSONValue() {
        // A null String field leaves its key out, since put with a null value removes the mapping.
        JSONObject value = new JSONObject();
        try {
            value.put("ad_platform", mAdPlatform);
            value.put("ad_network_name", mNetworkName);
            // The network name is written under both ad_network_name and ad_source, so the two
            // keys always hold the same value.
            value.put("ad_source", mNetworkName);
            // The placement id goes to ad_unit_name, while ad_placement below takes the scenario
            // id.
            value.put("ad_unit_name", mPlacementId);
            value.put("ad_format", mAdSourceAdType);
            // ad_format keeps the raw label and this key gets the mapped one, e.g. "INTER" gives
            // ad_format "INTER" and Fields.ALD_AD_TYPE_INTERSTITIAL here.
            value.put(Fields.ALD_AD_TYPE, adType(mAdSourceAdType));
            value.put("ad_placement", mScenarioId);
            // Channel, playback time and reward amount are not written; of the money fields only
            // the revenue and its currency are.
            value.put("ad_value", mPublisherRevenue);
            value.put("ad_currency", mCurrency);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return value;
    }

    /** The ad type (Fields.ALD_AD_TYPE_*) the AppsFlyer report reads for the mediation's format label. */
    private static String adType(String format) {
        if ("REWARDED".equals(format)) {
            return Fields.ALD_AD_TYPE_REWARD;
        } else if ("INTER".equals(format)) {
            return Fields.ALD_AD_TYPE_INTERSTITIAL;
        } else if ("APPOPEN".equals(format)) {
            return Fields.ALD_AD_TYPE_APP_OPEN;
        } else if ("BANNER".equals(format)) {
            return Fields.ALD_AD_TYPE_BANNER;
        }
        // Labels match only exactly, so any other value, including null or "rewarded" in
        // lowercase, is returned unchanged.
        return format;
    }
}
