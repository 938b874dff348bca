package com.cybenia.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.cybenia.base.tools.device.DeviceUtils;
import com.cybenia.base.tools.futils.FLogger;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.base.tools.http.HttpUtil;
import com.cybenia.common.callback.ResultInfoCallBack;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the SDK server at the SDK_URL setting. Each request is a form POST sent off the calling
 * thread; its ApiCallBack gets the raw answer {"code", "msg", "data"} on the main thread ("" when no
 * answer came). Encrypted data arrives as data.d, opened by {@link #decryptResponseResult}.
 */
public class ApiClient {
    /** Setting (in sdk_config.ini) holding the key that the server encrypts data.d with. */
    public static final String KEY_API_SECRET = "SDK_API_KEY";
    private static final Map<String, String> FORM = Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded");

    private static volatile ApiClient sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Kind of email code to send. */
    public enum SendEmailType {
        forgot_pwd, delete_account, bind_email
    }

    public static ApiClient getInstance() {
        if (sInstance == null) {
            synchronized (ApiClient.class) {
                if (sInstance == null) {
                    sInstance = new ApiClient();
                }
            }
        }
        return sInstance;
    }

    private ApiClient() {
    }

    // ------------------------------------------------------------------ account

    public void login(String userName, String password, ApiCallBack callBack) {
        post("user/login", callBack, "user_name", userName, "password", password);
    }

    public void guestLogin(String userName, String password, String inviteCode, ApiCallBack callBack) {
        post("user/guestLogin", callBack, "user_name", userName, "password", password, "invite_code", inviteCode);
    }

    public void loginOnThird(int mode, String openId, String token, ApiCallBack callBack) {
        post("user/thirdLogin", callBack, "mode", String.valueOf(mode), "open_id", openId, "token", token);
    }

    /**
     * The login methods bound to an account; id is a session id or a user id.
     */
    public void bindsInfo(String id, ApiCallBack callBack) {
        post("user/bindsInfo", callBack, "id", id);
    }

    /**
     * Binds a login method to the session's account: for mode 2 openId is the email and token its
     * code, for a third-party mode the signed-in id and token.
     */
    public void bindAccount(String sessionId, int mode, String openId, String token, ApiCallBack callBack) {
        post("user/bindAccount", callBack, "session_id", sessionId, "mode", String.valueOf(mode),
                "open_id", openId, "token", token);
    }

    public void apiSendEmail(String email, SendEmailType type, String userId, ApiCallBack callBack) {
        post("email/send", callBack, "email", email, "type", type.name(), "user_id", userId);
    }

    /**
     * Like {@link #apiSendEmail}, the mail written in the device's language.
     */
    public void apiSendEmailM(String email, SendEmailType type, String userId, ApiCallBack callBack) {
        post("email/send", callBack, "email", email, "type", type.name(), "user_id", userId,
                "lang", Locale.getDefault().getLanguage());
    }

    public void apiVerifyForgetCode(String email, String code, ApiCallBack callBack) {
        post("user/forgetVerify", callBack, "email", email, "code", code);
    }

    public void apiForgetPasswordUpdate(String email, String newPwd, String confirmPwd, String code, ApiCallBack callBack) {
        post("user/forgetUpdate", callBack, "email", email, "password", newPwd, "confirm_password", confirmPwd,
                "code", code);
    }

    public void apiDeleteUserCheck(String email, String code, ApiCallBack callBack) {
        post("user/deleteCheck", callBack, "email", email, "code", code);
    }

    public void apiDeleteUser(String email, String code, ApiCallBack callBack) {
        post("user/delete", callBack, "email", email, "code", code);
    }

    // ------------------------------------------------------------------ game

    public void apiInitData(ApiCallBack callBack) {
        post("sdk/init", callBack);
    }

    public void apiDeviceActive(ApiCallBack callBack) {
        post("sdk/active", callBack);
    }

    public void apiRoleCreate(String userId, RoleData roleData) {
        postRole("role/create", userId, roleData);
    }

    public void apiRoleLogin(String userId, RoleData roleData) {
        postRole("role/login", userId, roleData);
    }

    public void apiRoleLevel(String userId, RoleData roleData) {
        postRole("role/level", userId, roleData);
    }

    private void postRole(String path, String userId, RoleData roleData) {
        post(path, null, "user_id", userId, "role_id", roleData.getRoleId(), "role_name", roleData.getRoleName(),
                "role_level", roleData.getRoleLevel(), "vip_level", roleData.getVipLevel(),
                "server_id", roleData.getServerId(), "server_name", roleData.getServerName(),
                "balance", roleData.getBalance());
    }

    /**
     * Creates the order on the server: code 0 with the order in data, 10001 when platform coins paid
     * it (the ext asks for that with "pay_type":"coin"), another code with its msg.
     */
    public void apiOrderCreate(String userId, OrderInfo info, String platformName, String ext, ApiCallBack callBack) {
        post("order/create", callBack, "user_id", userId, "cp_order_id", info.getCpOrderId(),
                "product_id", info.getProducId(), "product_desc", info.getProductDesc(),
                "amount", String.valueOf(info.getAmount()), "role_id", info.getRoleId(),
                "role_name", info.getRoleName(), "role_level", info.getRoleLevel(),
                "server_id", info.getServerId(), "server_name", info.getServerName(),
                "callback_url", info.getCallbackURL(), "callback_info", info.getCallbackInfo(),
                "platform", platformName, "ext", ext);
    }

    /** Tells the server of a Google Play purchase; code 0 means it accepted the payment. */
    public void apiGoogleNotify(String userId, String orderId, String packageName, String productId, String gold,
                                String googleOrderId, String purchaseToken, ApiCallBack callBack) {
        post("pay/googleNotify", callBack, "user_id", userId, "order_id", orderId, "package_name", packageName,
                "product_id", productId, "gold", gold, "google_order_id", googleOrderId, "purchase_token", purchaseToken);
    }

    // ------------------------------------------------------------------ popups, web

    /**
     * The popup config, as {@link #toResultInfo} makes it.
     */
    public void apiPopup(String gameId, String userId, String channelId, final ResultInfoCallBack callBack) {
        post("popup/config", new ApiCallBack() {
            @Override
            public void onFinish(String response) {
                callBack.onFinish(toResultInfo(response));
            }
        }, "pop_game_id", gameId, "pop_user_id", userId, "pop_channel_id", channelId);
    }

    public void reportGoodCommentData(String channel, String userId, String type, String isScreenshot, ApiCallBack callBack) {
        post("popup/goodComment", callBack, "channel", channel, "user_id", userId, "type", type,
                "is_screenshot", isScreenshot);
    }

    public String getWebCustomerServiceUrl(Context context) {
        String userId = AldUserData.getInstance().getUserId();
        return baseUrl(context) + "service/index?" + commonParams(context)
                .appendQueryParameter("user_id", userId == null ? "" : userId)
                .appendQueryParameter("lang", Locale.getDefault().getLanguage())
                .build().getEncodedQuery();
    }

    public static int packageCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ------------------------------------------------------------------ answers

    /**
     * An answer as a ResultInfo: code, msg and the (opened) data, null when none came; code -1 and the
     * error as msg when the answer is no JSON or its data does not open.
     */
    public ResultInfo toResultInfo(String response) {
        ResultInfo info = new ResultInfo();
        try {
            JSONObject json = new JSONObject(response);
            info.code = json.optInt("code", -1);
            info.msg = json.optString("msg");
            if (!json.isNull("data")) {
                info.data = decryptResponseResult(response);
            }
        } catch (JSONException e) {
            info.code = -1;
            info.msg = e.getMessage();
        }
        return info;
    }

    /**
     * The data of an answer: data.d opened with the shared key when the data is encrypted, else the
     * data as it came ("" when there is none).
     *
     * @throws JSONException when the answer is not JSON or data.d does not open
     */
    public String decryptResponseResult(String response) throws JSONException {
        if (response == null) {
            throw new JSONException("no answer");
        }
        JSONObject json = new JSONObject(response);
        Object data = json.opt("data");
        if (data == null || data == JSONObject.NULL) {
            return "";
        }
        if (data instanceof JSONObject && ((JSONObject) data).has("d")) {
            return decrypt(((JSONObject) data).optString("d"), secret(appContext()));
        }
        return data.toString();
    }

    /**
     * AES/CBC/PKCS5Padding under the first 16 bytes of SHA-256(secret); the text is
     * Base64(iv + cipher text).
     */
    static String decrypt(String text, String secret) throws JSONException {
        try {
            byte[] all = Base64.decode(text, Base64.NO_WRAP);
            if (all.length <= 16) {
                throw new JSONException("data.d too short");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(secret), new IvParameterSpec(Arrays.copyOf(all, 16)));
            byte[] plain = cipher.doFinal(all, 16, all.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new JSONException("data.d does not open: " + e);
        }
    }

    static SecretKeySpec aesKey(String secret) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    private static String secret(Context context) {
        return ConfigINIUtil.getConfigValue(context, KEY_API_SECRET, "");
    }

    // ------------------------------------------------------------------ transport

    private void post(final String path, final ApiCallBack callBack, String... pairs) {
        final Context context = appContext();
        Uri.Builder body = commonParams(context);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            body.appendQueryParameter(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        HttpUtil.httpPostWithCallback(baseUrl(context) + path, body.build().getEncodedQuery(), FORM,
                new com.cybenia.base.callback.ResultInfoCallBack() {
            @Override
            public void onFinish(com.cybenia.base.callback.ResultInfo info) {
                final String response = info.data == null ? "" : info.data;
                FLogger.d("ApiClient " + path + " -> " + response);
                if (callBack != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish(response);
                        }
                    });
                }
            }
        });
    }

    private static Uri.Builder commonParams(Context context) {
        return new Uri.Builder()
                .appendQueryParameter("game_id", ConfigINIUtil.getConfigValue(context, ConfigKey.GAME_GAMEID, ""))
                .appendQueryParameter("app_id", ConfigINIUtil.getConfigValue(context, ConfigKey.APP_ID, ""))
                .appendQueryParameter("channel_id", ConfigINIUtil.getConfigValue(context, ConfigKey.CHANNEL_ID, ""))
                .appendQueryParameter("device_id", DeviceUtils.getDeviceId(context))
                .appendQueryParameter("package_name", context.getPackageName())
                .appendQueryParameter("version_code", String.valueOf(packageCode(context)))
                .appendQueryParameter("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    }


    private static String baseUrl(Context context) {
        String url = ConfigINIUtil.getConfigValue(context, ConfigKey.SDK_URL, "");
        return TextUtils.isEmpty(url) || url.endsWith("/") ? url : url + "/";
    }

    /**
     * The application: requests are sent from anywhere in the SDK, also before an activity exists.
     */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
