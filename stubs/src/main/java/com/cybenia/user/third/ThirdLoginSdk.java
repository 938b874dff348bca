// Stand-in for the Google and Facebook sign-in SDKs behind IThird: a sign-in gives a user id and token per mode (3 Google, 4 Facebook), kept in prefs; none before sign-in.
package com.cybenia.user.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.distribute.IThird;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginSdk implements IThird {
    public static final int MODE_GOOGLE = 3;
    public static final int MODE_FACEBOOK = 4;
    private static final String PREFS = "stub_third_sign_in";
    private static final String KEY_SIGNED_IN = "signed_in";

    @Override
    public void isLogged(Activity activity, IResultInfoCallBack callBack) {
        String saved = prefs(activity).getString(KEY_SIGNED_IN, "");
        ResultInfo info = new ResultInfo();
        if (TextUtils.isEmpty(saved)) {
            info.code = 1;
            info.msg = "not signed in";
        } else {
            info.code = 0;
            info.data = saved;
        }
        callBack.onResult(info);
    }

    @Override
    public void initThirdView(final Activity activity, View root, final IResultInfoCallBack callBack, boolean bind, int page) {
        joinButton(activity, root, "ald_login_account_fast_google", MODE_GOOGLE, callBack);
        joinButton(activity, root, "ald_user_facebook_bind", MODE_FACEBOOK, callBack);
    }

    private void joinButton(final Activity activity, View root, String idName, final int mode, final IResultInfoCallBack callBack) {
        int id = Utils.ResUtil.getResId(activity, "id", idName);
        View button = id == 0 ? null : root.findViewById(id);
        if (button != null) {
            button.setOnClickListener(v -> signIn(activity, mode, callBack));
        }
    }

    /**
     * The sign-in flow of the service for this mode: the account id follows from the device and the
     * mode, the token is new at each sign-in.
     */
    public void signIn(Context context, int mode, IResultInfoCallBack callBack) {
        // No account picker or network call is made: unlike the Google and Facebook SDKs, the
        // result reaches the callback on the calling thread before signIn returns.
        ResultInfo info = new ResultInfo();
        if (mode != MODE_GOOGLE && mode != MODE_FACEBOOK) {
            info.code = 1;
            info.msg = "unknown sign-in mode " + mode;
            callBack.onResult(info);
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = (mode == MODE_GOOGLE ? "g" : "fb") + hash(context.getPackageName() + "/" + androidId + "/" + mode).substring(0, 20);
        JSONObject data = new JSONObject();
        try {
            data.put("mode", String.valueOf(mode));
            data.put("open_id", openId);
            data.put("token", hash(openId + "/" + System.nanoTime()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs(context).edit().putString(KEY_SIGNED_IN, data.toString()).apply();
        info.code = 0;
        info.data = data.toString();
        callBack.onResult(info);
    }

    /**
     * Empty in this stub, because signIn answers at once; the Google and Facebook SDKs deliver
     * their sign-in result through the activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
