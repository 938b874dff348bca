// Stand-in for the platform framework's login token and verification, com.mellerel.framework.platform.MelleRelComImpl.
package com.mellerel.framework.platform;

import android.text.TextUtils;
import android.util.Base64;

import com.mellerel.framework.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class MelleRelComImpl {
    private static final int VERIFY_FAILED = -10104;

    /**
     * The platform token for a login payload (the JSON the plug-in built): the payload, Base64.
     */
    public static String generateTokenEx(String loginParam) {
        return Base64.encodeToString(loginParam.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Verifies as the platform's server would: the token must decode to a payload whose uid is
     * the given uid and which carries the SDK's sign.
     */
    public static void loginVerify(String uid, String token, IVerifyCallBack callBack) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            callBack.callBack(VERIFY_FAILED, "uid or token is empty");
            return;
        }
        JSONObject payload;
        try {
            payload = new JSONObject(new String(Base64.decode(token, Base64.NO_WRAP), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            callBack.callBack(VERIFY_FAILED, "token is invalid");
            return;
        }
        if (!uid.equals(payload.optString("uid"))) {
            callBack.callBack(VERIFY_FAILED, "token does not belong to uid " + uid);
        } else if (TextUtils.isEmpty(payload.optString("access_token"))) {
            callBack.callBack(VERIFY_FAILED, "token has no sign");
        } else {
            callBack.callBack(ErrorCode.SUCCESS, "onLoginSuccess");
        }
    }
}
