/*
 * Stores one login session as a JSON string under a single shared-preferences key: save writes
 * login_type, user_name, password and session_id, load reads them back, and clear writes an empty
 * string so that load returns null afterwards.
 */
package com.cybenia.user;

import android.content.Context;
import android.text.TextUtils;

import com.cybenia.common.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录会话，保存在本地，重启后用于自动登录
 */
public class Session {
    private static final String SP_KEY = "ald_session";

    public int loginType;
    public String userName;
    public String password;
    public String sessionId;

    /** 读取保存的会话，没有时为 null */
    public static Session load(Context context) {
        String saved = Utils.SpUtils.getStringValue(context, SP_KEY);
        // An empty or missing value means there is no session, as after clear.
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            Session session = new Session();
            session.loginType = json.optInt("login_type");
            // put drops fields saved as null, so the null fallback restores them as null instead
            // of empty strings.
            session.userName = json.optString("user_name", null);
            session.password = json.optString("password", null);
            session.sessionId = json.optString("session_id", null);
            return session;
        } catch (JSONException e) {
            // Unparsable data is treated as no session.
            return null;
        }
    }

    public void save(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("login_type", loginType);
            json.put("user_name", userName);
            json.put("password", password);
            json.put("session_id", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.SpUtils.setStringValue(context, SP_KEY, json.toString());
    }

    public static void clear(Context context) {
        Utils.SpUtils.setStringValue(context, SP_KEY, "");
    }
}
