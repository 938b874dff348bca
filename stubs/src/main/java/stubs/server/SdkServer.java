// Stand-in for the SDK server (every ApiClient request, IapManager's pay/googleNotify), on loopback at the SDK_URL setting.
package stubs.server;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK server, state in memory. Every answer is {"code", "msg", "data"}; code 0 is success.
 * Encrypted data comes as data = {"d": Base64(iv + AES/CBC/PKCS5Padding(json))}, the key being the
 * first 16 bytes of SHA-256 of the SDK_API_KEY setting (ApiClient.decryptResponseResult opens it).
 * Every request is a form POST carrying game_id, app_id, channel_id, device_id, package_name,
 * version_code, timestamp.
 *
 * Login answer (user/login, user/guestLogin, user/thirdLogin), data encrypted:
 *   user_id     String, the account's id
 *   user_name   String (account name; "guest_<id>", "google_<id>", "facebook_<id>" for the others)
 *   session_id  String, new at each login; bindsInfo and bindAccount take it
 *   sign        String, hex MD5 of user_id + timestamp + SDK_API_KEY
 *   timestamp   String, seconds
 *   login_type  int, 1 account, 9 guest, 3 Google, 4 Facebook
 *   channel     String, the request's channel_id
 *   has_bind    int, 1 when the account has any bound method (2 email, 3 Google, 4 Facebook)
 *   popup_bind  int, 1 when {@link #popupBind} asks the game to offer binding
 * user/login registers a user name it does not know yet (6+ character password); a known name
 * with another password is code 1002.
 *
 * Codes: 1001 missing or bad parameter, 1002 wrong password, 1004 no account with that email,
 * 1005 wrong or expired email code, 1006 passwords differ or too short, 1007 already bound,
 * 1100 unknown session or user, 1201 bad order, 1202 not enough platform coins, 1203 order already
 * paid, 404 unknown path. Email codes are printed, not mailed.
 */
public class SdkServer {
    private static final String TAG = "[SDK server] ";
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    /** Init data: auto login without a user name falls back to guest login. */
    public static volatile boolean silentLogin = true;
    /** Init data: 0 hides the game box. */
    public static volatile int gameBox = 1;
    /** Order data: 1 sends every order to the web pay page. */
    public static volatile int cutPay;
    /** Login data: 1 asks the game to open the binding page for accounts with nothing bound. */
    public static volatile int popupBind;
    /** The popup config answered at popup/config (no popup while empty); reset() fills the default. */
    public static final JSONObject POPUP = new JSONObject();
    /** Role reports taken (action create/login/level and the role fields). */
    public static final List<JSONObject> ROLE_REPORTS = Collections.synchronizedList(new ArrayList<>());
    /** Good-comment reports taken. */
    public static final List<JSONObject> GOOD_COMMENTS = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, Account> sAccounts = new LinkedHashMap<>();
    private static final Map<String, String> sSessions = new HashMap<>();
    private static final Map<String, String[]> sCodes = new HashMap<>();
    private static final Set<String> sActivated = new HashSet<>();
    private static final Map<String, JSONObject> sOrders = new LinkedHashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();
    private static int sNextUserId = 100001;
    private static int sNextOrder = 1;
    private static String sSecret = "";
    private static HttpServer sServer;

    static {
        reset();
    }

    private static class Account {
        String userId;
        String userName;
        String password;
        String email;
        String guestDevice;
        int coins;
        final Map<Integer, String> binds = new TreeMap<>();
    }

    /**
     * Starts the server on the port of SDK_URL unless it runs there already (in this class loader or,
     * with the port taken, in another Robolectric sandbox of this JVM).
     */
    public static synchronized void ensureStarted() {
        Application app = ActivityThread.currentApplication();
        Uri url = Uri.parse(ConfigINIUtil.getConfigValue(app, ConfigKey.SDK_URL, ""));
        if (sServer != null && sServer.getAddress().getPort() == url.getPort()) {
            return;
        }
        stop();
        sSecret = ConfigINIUtil.getConfigValue(app, "SDK_API_KEY", "");
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            server.createContext("/", SdkServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(2));
            server.start();
            sServer = server;
            System.out.println(TAG + "listening on " + url.getHost() + ":" + url.getPort());
        } catch (BindException e) {
            System.out.println(TAG + "port " + url.getPort() + " already bound, taken as running");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** Forgets every account, session, code, order and report; default settings and popup. */
    public static void reset() {
        synchronized (sAccounts) {
            sAccounts.clear();
            sSessions.clear();
            sCodes.clear();
            sActivated.clear();
            sOrders.clear();
        }
        silentLogin = true;
        gameBox = 1;
        cutPay = 0;
        popupBind = 0;
        ROLE_REPORTS.clear();
        GOOD_COMMENTS.clear();
        synchronized (POPUP) {
            for (Iterator<String> keys = POPUP.keys(); keys.hasNext(); ) {
                keys.next();
                keys.remove();
            }
            try {
                POPUP.put("condition", new JSONObject().put("login", 0));
                POPUP.put("limit_count", 1);
                POPUP.put("bg_image", "popup/image.png?item=main");
                POPUP.put("url", "");
                POPUP.put("type", "positive_reviews");
                POPUP.put("is_screenshot", 0);
                POPUP.put("display_node", 0);
                POPUP.put("display_times", 1);
                POPUP.put("title", "Enjoying the game?");
                POPUP.put("appraise_url", "market://details?id={package_name}");
                POPUP.put("comment_img", "popup/image.png?item=comment");
                POPUP.put("screenshot_img", "popup/image.png?item=screenshot");
                POPUP.put("popup_list", new JSONArray().put(new JSONObject()
                        .put("condition", new JSONObject().put("login", 1))
                        .put("limit_count", 0)
                        .put("bg_image", "popup/image.png?item=1")
                        .put("url", "popup/event?item=1")
                        .put("type", "url")));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The last email code printed for this address and type (forgot_pwd, delete_account, bind_email). */
    public static String lastEmailCode(String email, String type) {
        synchronized (sAccounts) {
            String[] code = sCodes.get(type + "/" + email);
            return code == null ? null : code[0];
        }
    }

    /** Credits platform coins to an account. */
    public static void addCoins(String userId, int coins) {
        synchronized (sAccounts) {
            Account account = sAccounts.get(userId);
            if (account != null) {
                account.coins += coins;
            }
        }
    }

    /** The order as the server holds it (status created, coin_paid or paid), null when unknown. */
    public static JSONObject order(String orderId) {
        synchronized (sAccounts) {
            return sOrders.get(orderId);
        }
    }

    // ------------------------------------------------------------------ dispatch

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> p = params(exchange);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.equals("popup/image.png")) {
                replyBytes(exchange, "image/png", png(p.get("item")));
                return;
            }
            if (path.equals("service/index") || path.equals("Wap/index") || path.equals("box/index")
                    || path.equals("popup/event")) {
                replyBytes(exchange, "text/html; charset=UTF-8", page(path, p));
                return;
            }
            JSONObject answer;
            synchronized (sAccounts) {
                answer = answer(path, p, base);
            }
            System.out.println(TAG + path + " " + p + " -> " + answer);
            replyBytes(exchange, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | GeneralSecurityException e) {
            replyBytes(exchange, "application/json; charset=UTF-8",
                    ("{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject answer(String path, Map<String, String> p, String base)
            throws JSONException, GeneralSecurityException {
        switch (path) {
            case "user/login":
                return login(p);
            case "user/guestLogin":
                return guestLogin(p);
            case "user/thirdLogin":
                return thirdLogin(p);
            case "user/bindsInfo":
                return bindsInfo(p);
            case "user/bindAccount":
                return bindAccount(p);
            case "email/send":
                return sendEmail(p);
            case "user/forgetVerify":
                return checkCode("forgot_pwd", p, false) ? result(0, "verified", null) : badCode();
            case "user/forgetUpdate":
                return forgetUpdate(p);
            case "user/deleteCheck":
                return deleteCheck(p);
            case "user/delete":
                return delete(p);
            case "sdk/init":
                return encrypted("ok", new JSONObject().put("web_pay", base)
                        .put("silent_login", silentLogin ? 1 : 0).put("game_box", gameBox)
                        .put("game_box_url", base + "box/index?game_id=" + p.get("game_id")));
            case "sdk/active":
                return activate(p);
            case "role/create":
            case "role/login":
            case "role/level":
                return role(path.substring(5), p);
            case "order/create":
                return orderCreate(p);
            case "pay/googleNotify":
                return googleNotify(p);
            case "popup/config":
                return popup(p, base);
            case "popup/goodComment":
                return goodComment(p);
            default:
                return result(404, "unknown request " + path, null);
        }
    }

    // ------------------------------------------------------------------ accounts

    private static JSONObject login(Map<String, String> p) throws JSONException, GeneralSecurityException {
        String name = p.get("user_name");
        String password = p.get("password");
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            return result(1001, "user name and password required", null);
        }
        Account account = byName(name);
        if (account == null) {
            if (password.length() < 6) {
                return result(1006, "password needs at least 6 characters", null);
            }
            account = newAccount(name);
            account.password = password;
            if (name.contains("@")) {
                account.email = name;
            }
        } else if (!password.equals(account.password)) {
            return result(1002, "wrong user name or password", null);
        }
        return loginAnswer(account, 1, p);
    }

    private static JSONObject guestLogin(Map<String, String> p) throws JSONException, GeneralSecurityException {
        String device = p.get("device_id");
        if (TextUtils.isEmpty(device)) {
            return result(1001, "device id required", null);
        }
        Account account = null;
        for (Account a : sAccounts.values()) {
            if (device.equals(a.guestDevice)) {
                account = a;
            }
        }
        if (account == null) {
            account = newAccount(null);
            account.userName = "guest_" + account.userId;
            account.guestDevice = device;
        }
        return loginAnswer(account, 9, p);
    }

    private static JSONObject thirdLogin(Map<String, String> p) throws JSONException, GeneralSecurityException {
        int mode = parseInt(p.get("mode"));
        String openId = p.get("open_id");
        if ((mode != 3 && mode != 4) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(p.get("token"))) {
            return result(1001, "third-party mode, open id and token required", null);
        }
        Account account = byBind(mode, openId);
        if (account == null) {
            account = newAccount(null);
            account.userName = (mode == 3 ? "google_" : "facebook_") + account.userId;
            account.binds.put(mode, openId);
        }
        return loginAnswer(account, mode, p);
    }

    private static JSONObject loginAnswer(Account account, int type, Map<String, String> p)
            throws JSONException, GeneralSecurityException {
        String sessionId = hex(16);
        sSessions.put(sessionId, account.userId);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return encrypted("login success", new JSONObject()
                .put("user_id", account.userId)
                .put("user_name", account.userName)
                .put("session_id", sessionId)
                .put("sign", md5(account.userId + timestamp + sSecret))
                .put("timestamp", timestamp)
                .put("login_type", type)
                .put("channel", p.get("channel_id"))
                .put("has_bind", account.binds.isEmpty() ? 0 : 1)
                .put("popup_bind", popupBind));
    }

    private static JSONObject bindsInfo(Map<String, String> p) throws JSONException, GeneralSecurityException {
        Account account = byId(p.get("id"));
        if (account == null) {
            return result(1100, "session expired, please log in again", null);
        }
        return encrypted("ok", new JSONObject().put("user_id", account.userId).put("bind_arr", bindArr(account)));
    }

    private static JSONObject bindAccount(Map<String, String> p) throws JSONException {
        String userId = sSessions.get(p.get("session_id"));
        Account account = userId == null ? null : sAccounts.get(userId);
        if (account == null) {
            return result(1100, "session expired, please log in again", null);
        }
        int mode = parseInt(p.get("mode"));
        String openId = p.get("open_id");
        if ((mode != 2 && mode != 3 && mode != 4) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(p.get("token"))) {
            return result(1001, "bind mode, id and token required", null);
        }
        if (account.binds.containsKey(mode)) {
            return result(1007, "this account has such a login already", null);
        }
        Account other = mode == 2 ? byEmail(openId) : byBind(mode, openId);
        if (other != null) {
            return result(1007, "already bound to another account", null);
        }
        if (mode == 2) {
            Map<String, String> check = new HashMap<>();
            check.put("email", openId);
            check.put("code", p.get("token"));
            if (!checkCode("bind_email", check, true)) {
                return badCode();
            }
            account.email = openId;
        }
        account.binds.put(mode, openId);
        return result(0, "bound", new JSONObject().put("bind_arr", bindArr(account)));
    }

    // ------------------------------------------------------------------ email codes

    private static JSONObject sendEmail(Map<String, String> p) throws JSONException {
        String email = p.get("email");
        String type = p.get("type");
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            return result(1001, "a valid email required", null);
        }
        boolean known = byEmail(email) != null;
        if ("bind_email".equals(type)) {
            if (known) {
                return result(1007, "this email is bound to an account already", null);
            }
        } else if ("forgot_pwd".equals(type) || "delete_account".equals(type)) {
            if (!known) {
                return result(1004, "no account with this email", null);
            }
        } else {
            return result(1001, "unknown email type " + type, null);
        }
        String code = String.format("%06d", sRandom.nextInt(1000000));
        sCodes.put(type + "/" + email, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MS)});
        System.out.println(TAG + "mail to " + email + " (" + type + (p.containsKey("lang") ? ", " + p.get("lang") : "")
                + "): your code is " + code);
        return result(0, "the code was sent to " + email, null);
    }

    private static boolean checkCode(String type, Map<String, String> p, boolean consume) {
        String key = type + "/" + p.get("email");
        String[] code = sCodes.get(key);
        boolean ok = code != null && code[0].equals(p.get("code")) && Long.parseLong(code[1]) > System.currentTimeMillis();
        if (ok && consume) {
            sCodes.remove(key);
        }
        return ok;
    }

    private static JSONObject badCode() throws JSONException {
        return result(1005, "the code is wrong or expired", null);
    }

    private static JSONObject forgetUpdate(Map<String, String> p) throws JSONException {
        String password = p.get("password");
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            return result(1006, "password needs at least 6 characters", null);
        }
        if (!password.equals(p.get("confirm_password"))) {
            return result(1006, "the passwords differ", null);
        }
        Account account = byEmail(p.get("email"));
        if (account == null) {
            return result(1004, "no account with this email", null);
        }
        if (!checkCode("forgot_pwd", p, true)) {
            return badCode();
        }
        account.password = password;
        return result(0, "password changed", null);
    }

    private static JSONObject deleteCheck(Map<String, String> p) throws JSONException, GeneralSecurityException {
        Account account = byEmail(p.get("email"));
        if (account == null) {
            return result(1004, "no account with this email", null);
        }
        if (!checkCode("delete_account", p, false)) {
            return badCode();
        }
        return encrypted("ok", new JSONObject().put("user_id", account.userId).put("user_name", account.userName));
    }

    private static JSONObject delete(Map<String, String> p) throws JSONException {
        Account account = byEmail(p.get("email"));
        if (account == null) {
            return result(1004, "no account with this email", null);
        }
        if (!checkCode("delete_account", p, true)) {
            return badCode();
        }
        sAccounts.remove(account.userId);
        sSessions.values().removeAll(Collections.singleton(account.userId));
        return result(0, "account deleted", null);
    }

    // ------------------------------------------------------------------ game

    private static JSONObject activate(Map<String, String> p) throws JSONException {
        String device = p.get("device_id");
        if (TextUtils.isEmpty(device)) {
            return result(1001, "device id required", null);
        }
        boolean first = sActivated.add(p.get("game_id") + "/" + device);
        return result(0, first ? "activated" : "activated before", new JSONObject().put("first", first));
    }

    private static JSONObject role(String action, Map<String, String> p) throws JSONException {
        if (byId(p.get("user_id")) == null) {
            return result(1100, "unknown user", null);
        }
        if (TextUtils.isEmpty(p.get("role_id")) || TextUtils.isEmpty(p.get("server_id"))) {
            return result(1001, "role id and server id required", null);
        }
        JSONObject report = new JSONObject().put("action", action);
        for (String key : new String[]{"user_id", "role_id", "role_name", "role_level", "vip_level", "server_id",
                "server_name", "balance"}) {
            report.put(key, p.get(key));
        }
        ROLE_REPORTS.add(report);
        return result(0, "ok", null);
    }

    private static JSONObject orderCreate(Map<String, String> p) throws JSONException, GeneralSecurityException {
        Account account = byId(p.get("user_id"));
        if (account == null) {
            return result(1100, "unknown user, please log in again", null);
        }
        double amount;
        try {
            amount = Double.parseDouble(p.get("amount"));
        } catch (NumberFormatException | NullPointerException e) {
            amount = 0;
        }
        String productId = p.get("product_id");
        if (amount <= 0 || TextUtils.isEmpty(productId)) {
            return result(1201, "the order needs a product and an amount", null);
        }
        String ext = p.get("ext");
        JSONObject extJson;
        try {
            extJson = TextUtils.isEmpty(ext) ? new JSONObject() : new JSONObject(ext);
        } catch (JSONException e) {
            return result(1001, "ext is not JSON", null);
        }
        String orderId = "ALD" + p.get("game_id") + String.format("%08d", sNextOrder++);
        String amountPay = String.format(java.util.Locale.US, "%.2f", amount);
        JSONObject order = new JSONObject().put("order_id", orderId).put("user_id", account.userId)
                .put("product_id", productId).put("amount", amountPay).put("platform", p.get("platform"))
                .put("cp_order_id", p.get("cp_order_id"));
        if ("coin".equals(extJson.optString("pay_type"))) {
            int price = (int) Math.ceil(amount * 100);
            if (account.coins < price) {
                return result(1202, "not enough platform coins (" + account.coins + " of " + price + ")", null);
            }
            account.coins -= price;
            sOrders.put(orderId, order.put("status", "coin_paid"));
            return result(10001, "paid with platform coins", encrypt(new JSONObject().put("order_id", orderId)
                    .put("amount_pay", amountPay).put("coins_left", account.coins)));
        }
        sOrders.put(orderId, order.put("status", "created"));
        return encrypted("order created", new JSONObject().put("order_id", orderId)
                .put("channel_product_id", productId)
                .put("cp_product_name", p.get("product_desc"))
                .put("amount_pay", amountPay)
                .put("ext", ext == null ? "" : ext)
                .put("cut_pay", cutPay));
    }

    private static JSONObject googleNotify(Map<String, String> p) throws JSONException {
        JSONObject order = sOrders.get(p.get("order_id"));
        String token = p.get("purchase_token");
        if (order == null) {
            return result(1201, "unknown order", null);
        }
        if (TextUtils.isEmpty(token) || !order.optString("product_id").equals(p.get("product_id"))) {
            return result(1001, "the purchase does not match the order", null);
        }
        if ("paid".equals(order.optString("status")) && !token.equals(order.optString("purchase_token"))) {
            return result(1203, "order already paid", null);
        }
        order.put("status", "paid").put("purchase_token", token).put("google_order_id", p.get("google_order_id"));
        return result(0, "payment accepted", new JSONObject().put("order_id", order.optString("order_id"))
                .put("amount_usd", order.optString("amount")).put("amount_real", order.optString("amount"))
                .put("currency", "USD"));
    }

    // ------------------------------------------------------------------ popups, pages

    private static JSONObject popup(Map<String, String> p, String base) throws JSONException {
        JSONObject config;
        synchronized (POPUP) {
            config = new JSONObject(POPUP.toString());
        }
        if (config.length() == 0) {
            return result(1, "no popup", null);
        }
        String who = p.get("pop_game_id") + "/" + p.get("pop_user_id") + "/" + p.get("pop_channel_id");
        config.put("appraise_url", config.optString("appraise_url").replace("{package_name}", String.valueOf(p.get("package_name"))));
        config.put("gift_code", "GIFT-" + md5(who).substring(0, 8).toUpperCase(java.util.Locale.US));
        absolute(config, base);
        JSONArray list = config.optJSONArray("popup_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            absolute(list.optJSONObject(i), base);
        }
        return result(0, "ok", config);
    }

    /** Relative image and page paths in the config point at this server. */
    private static void absolute(JSONObject item, String base) throws JSONException {
        if (item == null) {
            return;
        }
        for (String key : new String[]{"bg_image", "url", "comment_img", "screenshot_img"}) {
            String value = item.optString(key);
            if (!TextUtils.isEmpty(value) && !value.contains(":")) {
                item.put(key, base + value);
            }
        }
    }

    private static JSONObject goodComment(Map<String, String> p) throws JSONException {
        if (TextUtils.isEmpty(p.get("user_id")) || TextUtils.isEmpty(p.get("type"))) {
            return result(1001, "user id and type required", null);
        }
        JSONObject report = new JSONObject();
        for (String key : new String[]{"channel", "user_id", "type", "is_screenshot"}) {
            report.put(key, p.get(key));
        }
        GOOD_COMMENTS.add(report);
        return result(0, "reported", new JSONObject().put("gift_code",
                "GIFT-" + md5(p.get("user_id") + "/" + p.get("type")).substring(0, 8).toUpperCase(java.util.Locale.US)));
    }

    private static byte[] page(String path, Map<String, String> p) {
        StringBuilder html = new StringBuilder("<html><body><h3>").append(path).append("</h3><ul>");
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            html.append("<li>").append(TextUtils.htmlEncode(e.getKey())).append(": ")
                    .append(TextUtils.htmlEncode(e.getValue())).append("</li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A 64x64 PNG of one colour, the colour taken from the item name. */
    private static byte[] png(String item) throws IOException {
        int size = 64;
        byte[] rgb = Arrays.copyOf(md5Bytes(String.valueOf(item)), 3);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ------------------------------------------------------------------ helpers

    private static Account newAccount(String name) {
        Account account = new Account();
        account.userId = String.valueOf(sNextUserId++);
        account.userName = name;
        sAccounts.put(account.userId, account);
        return account;
    }

    private static Account byName(String name) {
        for (Account a : sAccounts.values()) {
            if (name.equals(a.userName)) {
                return a;
            }
        }
        return null;
    }

    private static Account byEmail(String email) {
        for (Account a : sAccounts.values()) {
            if (!TextUtils.isEmpty(email) && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private static Account byBind(int mode, String openId) {
        for (Account a : sAccounts.values()) {
            if (openId.equals(a.binds.get(mode))) {
                return a;
            }
        }
        return null;
    }

    /** A session id or a user id. */
    private static Account byId(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String userId = sSessions.get(id);
        return sAccounts.get(userId != null ? userId : id);
    }

    private static JSONArray bindArr(Account account) {
        JSONArray arr = new JSONArray();
        for (Integer mode : account.binds.keySet()) {
            arr.put(mode);
        }
        return arr;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject result(int code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        json.put("data", data == null ? JSONObject.NULL : data);
        return json;
    }

    private static JSONObject encrypted(String msg, JSONObject data) throws JSONException, GeneralSecurityException {
        return result(0, msg, encrypt(data));
    }

    /** data = {"d": Base64(iv + AES/CBC/PKCS5Padding(json))} under SHA-256(SDK_API_KEY)[0..16). */
    private static JSONObject encrypt(JSONObject data) throws JSONException, GeneralSecurityException {
        byte[] iv = new byte[16];
        sRandom.nextBytes(iv);
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(sSecret.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(data.toString().getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(sealed, 0, all, 16, sealed.length);
        return new JSONObject().put("d", Base64.encodeToString(all, Base64.NO_WRAP));
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        sRandom.nextBytes(b);
        return toHex(b);
    }

    private static String md5(String text) {
        return toHex(md5Bytes(text));
    }

    private static byte[] md5Bytes(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new TreeMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        parseForm(body.toString("UTF-8"), p);
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (TextUtils.isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void replyBytes(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
