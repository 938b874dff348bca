/*
 * Holds one event in one of two shapes. fromRaw fills only json, and fromEncrypted fills only
 * encrypted, signed and xMask; the remaining fields stay null. Every field is final except
 * lastRetryTime. toJson and fromJson round-trip the object: null fields are not written, and
 * absent keys are read back as null, so the shape survives storage.
 */
package com.cybenia.module.datareport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One queued WanXiang event (its raw JSON) or one encrypted, signed batch waiting to be sent or
 * retried. QueueStorage keeps them across restarts.
 */
public class EventWrapper {
    public final String id;
    public final String json;
    public final String encrypted;
    public final String signed;
    public final String xMask;
    public final long firstSendTime;
    /**
     * The only non-final field; it can change after construction, and toJson writes whatever value
     * it holds at that moment.
     */
    public long lastRetryTime;

    private EventWrapper(String id, String json, String encrypted, String signed, String xMask,
                         long firstSendTime, long lastRetryTime) {
        this.id = id;
        this.json = json;
        this.encrypted = encrypted;
        this.signed = signed;
        this.xMask = xMask;
        this.firstSendTime = firstSendTime;
        this.lastRetryTime = lastRetryTime;
    }

    /**
     * For raw events, createTime is stored in firstSendTime.
     */
    public static EventWrapper fromRaw(String id, String rawJson, long createTime, long lastRetryTime) {
        return new EventWrapper(id, rawJson, null, null, null, createTime, lastRetryTime);
    }

    public static EventWrapper fromEncrypted(String id, String encrypted, String signed, String xMask,
                                             long firstSendTime, long lastRetryTime) {
        return new EventWrapper(id, null, encrypted, signed, xMask, firstSendTime, lastRetryTime);
    }

    JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        // putOpt skips null values, so a raw event has no encrypted, signed or xMask keys.
        object.putOpt("json", json);
        object.putOpt("encrypted", encrypted);
        object.putOpt("signed", signed);
        object.putOpt("xMask", xMask);
        object.put("firstSendTime", firstSendTime);
        object.put("lastRetryTime", lastRetryTime);
        return object;
    }

    static EventWrapper fromJson(JSONObject object) throws JSONException {
        // getString throws JSONException when id is absent; missing times read as 0 through
        // optLong.
        return new EventWrapper(object.getString("id"),
                object.has("json") ? object.getString("json") : null,
                object.has("encrypted") ? object.getString("encrypted") : null,
                object.has("signed") ? object.getString("signed") : null,
                object.has("xMask") ? object.getString("xMask") : null,
                object.optLong("firstSendTime"), object.optLong("lastRetryTime"));
    }
}
