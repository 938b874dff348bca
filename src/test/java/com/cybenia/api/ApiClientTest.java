/*
 * Runs ApiClient's requests under Robolectric against the stub SdkServer and checks the answers.
 * The tests cover login encryption and signing, account, guest and third-party login codes,
 * binding, forgotten password, account deletion, orders, role reports, popup config, good-comment
 * reports and an unreachable server. Each request goes through call(), which idles the main looper
 * until the callback has run, so requests run one after another. setUp saves the URL and API
 * secret and points SDK_URL at a loopback port. tearDown stops the stub and puts both values back,
 * so a test may change either.
 */
package com.cybenia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.function.Consumer;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * The client is a singleton, so each config change made here reaches it.
     */
    private final ApiClient api = ApiClient.getInstance();
    private String savedUrl;
    /**
     * Both values are restored in tearDown.
     */
    private String savedKey;

    @Before
    public void setUp() throws IOException {
        // The return value is unused; the call only matters for its effect before VALUES is read.
        ConfigINIUtil.getConfigValue(RuntimeEnvironment.getApplication(), ConfigKey.SDK_URL, "");
        savedUrl = ConfigINIUtil.VALUES.get("SDK_URL");
        savedKey = ConfigINIUtil.VALUES.get(ApiClient.KEY_API_SECRET);
        // Port 0 gets a free loopback port from the system. The socket closes at the end of the
        // block, leaving only the port number in SDK_URL.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ConfigINIUtil.VALUES.put("SDK_URL", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        SdkServer.ensureStarted();
        // Reset runs on every test, so no test relies on data left by another.
        SdkServer.reset();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
        ConfigINIUtil.VALUES.put("SDK_URL", savedUrl);
        ConfigINIUtil.VALUES.put(ApiClient.KEY_API_SECRET, savedKey);
    }

    /** Sends one request and waits for its answer, checking it arrives on the main thread. */
    private String call(Consumer<ApiCallBack> request) {
        // One-element arrays let the callback lambda write results that the enclosing method
        // reads.
        final String[] box = new String[1];
        final boolean[] done = new boolean[1];
        request.accept(response -> {
            // The callback runs inside idle() on the test thread, so a failed check here fails the
            // test directly.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            box[0] = response;
            done[0] = true;
        });
        // Fails after 15 s without an answer instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!done[0]) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            // idle() runs the posted callback. yield gives the request's own thread time to
            // finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return box[0];
    }

    /**
     * Reads the plain code with no decryption, so it also works on error answers.
     */
    private static int code(String response) throws JSONException {
        return new JSONObject(response).getInt("code");
    }

    private JSONObject data(String response) throws JSONException {
        return new JSONObject(api.decryptResponseResult(response));
    }

    /**
     * %032x keeps leading zeros, so the hex string is always 32 characters.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void loginAnswerOpensWithTheSharedKeyOnly() throws Exception {
        String response = call(cb -> api.login("player_one", "secret1", cb));
        JSONObject raw = new JSONObject(response);
        assertEquals(0, raw.getInt("code"));
        // The payload comes wrapped under "d".
        assertTrue(raw.getJSONObject("data").has("d"));
        JSONObject data = data(response);
        assertEquals("player_one", data.getString("user_name"));
        assertEquals(1, data.getInt("login_type"));
        // The signature is the MD5 of user_id + timestamp + the key saved in setUp.
        assertEquals(md5(data.getString("user_id") + data.getString("timestamp") + savedKey), data.getString("sign"));
        assertTrue(data.getString("session_id").length() > 0);

        // Plain data comes back as it is, none as "", a non-JSON answer throws.
        assertEquals("{\"a\":1}", api.decryptResponseResult("{\"code\":0,\"data\":{\"a\":1}}"));
        assertEquals("", api.decryptResponseResult("{\"code\":0,\"data\":null}"));
        // Covers non-JSON text, null, and a "d" that cannot be opened; each must throw
        // JSONException.
        for (String bad : new String[]{"<html>", null, "{\"code\":0,\"data\":{\"d\":\"bm90IGFlcw==\"}}"}) {
            try {
                api.decryptResponseResult(bad);
                fail("opened " + bad);
            } catch (JSONException expected) {
            }
        }
        // With a different secret, the same answer must fail to open.
        ConfigINIUtil.VALUES.put(ApiClient.KEY_API_SECRET, "another key");
        try {
            api.decryptResponseResult(response);
            fail("opened with another key");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void accountGuestAndThirdPartyLoginRules() throws Exception {
        String first = call(cb -> api.login("player_two", "secret2", cb));
        // Wrong password gives 1002, a new name with a three-character password gives 1006, and
        // empty fields give 1001.
        assertEquals(1002, code(call(cb -> api.login("player_two", "wrong!!", cb))));
        assertEquals(1006, code(call(cb -> api.login("player_new", "123", cb))));
        assertEquals(1001, code(call(cb -> api.login("", "", cb))));
        // Logging in again keeps the user_id but issues a new session_id.
        String again = call(cb -> api.login("player_two", "secret2", cb));
        assertEquals(data(first).getString("user_id"), data(again).getString("user_id"));
        assertNotEquals(data(first).getString("session_id"), data(again).getString("session_id"));

        // A guest login has login_type 9, and a second guest call returns the same user.
        JSONObject guest = data(call(cb -> api.guestLogin("", "", "", cb)));
        assertEquals(9, guest.getInt("login_type"));
        assertEquals(guest.getString("user_id"), data(call(cb -> api.guestLogin("", "", "", cb))).getString("user_id"));

        // Mode 3 gives login_type 3 with has_bind 1, and a new token returns the same user. Mode 9
        // and mode 4 with an empty token both give 1001.
        JSONObject google = data(call(cb -> api.loginOnThird(3, "g123", "tok1", cb)));
        assertEquals(3, google.getInt("login_type"));
        assertEquals(1, google.getInt("has_bind"));
        assertEquals(google.getString("user_id"), data(call(cb -> api.loginOnThird(3, "g123", "tok2", cb))).getString("user_id"));
        assertEquals(1001, code(call(cb -> api.loginOnThird(9, "g123", "tok", cb))));
        assertEquals(1001, code(call(cb -> api.loginOnThird(4, "fb1", "", cb))));
    }

    @Test
    public void bindListAndBinding() throws Exception {
        JSONObject guest = data(call(cb -> api.guestLogin("", "", "", cb)));
        String session = guest.getString("session_id");
        // A new guest starts with no binds.
        assertEquals(0, data(call(cb -> api.bindsInfo(session, cb))).getJSONArray("bind_arr").length());
        assertEquals(0, code(call(cb -> api.bindAccount(session, 4, "fb9", "t", cb))));
        // A second mode-4 bind on the same account gives 1007, and an unknown session gives 1100.
        assertEquals(1007, code(call(cb -> api.bindAccount(session, 4, "fb10", "t", cb))));
        assertEquals(1100, code(call(cb -> api.bindAccount("nope", 3, "g9", "t", cb))));

        // An email bind needs the code that the stub recorded for bind_email; a wrong code gives
        // 1005.
        assertEquals(1005, code(call(cb -> api.bindAccount(session, 2, "me@x.io", "000000", cb))));
        assertEquals(0, code(call(cb -> api.apiSendEmail("me@x.io", ApiClient.SendEmailType.bind_email, null, cb))));
        String code = SdkServer.lastEmailCode("me@x.io", "bind_email");
        assertEquals(0, code(call(cb -> api.bindAccount(session, 2, "me@x.io", code, cb))));
        // by user id as well as by session id
        String userId = guest.getString("user_id");
        assertEquals("[2,4]", data(call(cb -> api.bindsInfo(userId, cb))).getJSONArray("bind_arr").toString());
        // Asking for a bind email for an address already bound gives 1007.
        assertEquals(1007, code(call(cb -> api.apiSendEmail("me@x.io", ApiClient.SendEmailType.bind_email, null, cb))));
        assertEquals(1100, code(call(cb -> api.bindsInfo("", cb))));
    }

    @Test
    public void forgotPasswordAndDeleteAccount() throws Exception {
        // An unknown address gives 1004; one without "@" gives 1001.
        assertEquals(1004, code(call(cb -> api.apiSendEmailM("who@x.io", ApiClient.SendEmailType.forgot_pwd, null, cb))));
        assertEquals(1001, code(call(cb -> api.apiSendEmailM("no-at-sign", ApiClient.SendEmailType.forgot_pwd, null, cb))));
        call(cb -> api.login("fp@x.io", "oldpass", cb));
        assertEquals(0, code(call(cb -> api.apiSendEmailM("fp@x.io", ApiClient.SendEmailType.forgot_pwd, null, cb))));
        String code = SdkServer.lastEmailCode("fp@x.io", "forgot_pwd");
        // A changed code gives 1005, the right one gives 0, and mismatched passwords give 1006.
        assertEquals(1005, code(call(cb -> api.apiVerifyForgetCode("fp@x.io", "x" + code, cb))));
        assertEquals(0, code(call(cb -> api.apiVerifyForgetCode("fp@x.io", code, cb))));
        assertEquals(1006, code(call(cb -> api.apiForgetPasswordUpdate("fp@x.io", "newpass", "newpas", code, cb))));
        assertEquals(0, code(call(cb -> api.apiForgetPasswordUpdate("fp@x.io", "newpass", "newpass", code, cb))));
        // The same code used again gives 1005, and afterwards the old password gives 1002.
        assertEquals(1005, code(call(cb -> api.apiForgetPasswordUpdate("fp@x.io", "newpass", "newpass", code, cb))));
        assertEquals(1002, code(call(cb -> api.login("fp@x.io", "oldpass", cb))));
        String login = call(cb -> api.login("fp@x.io", "newpass", cb));
        assertEquals(0, code(login));

        call(cb -> api.apiSendEmail("fp@x.io", ApiClient.SendEmailType.delete_account, null, cb));
        String del = SdkServer.lastEmailCode("fp@x.io", "delete_account");
        // A wrong delete code gives 1005. The right code returns the account's user_id before the
        // delete is done.
        assertEquals(1005, code(call(cb -> api.apiDeleteUserCheck("fp@x.io", "1", cb))));
        assertEquals(data(login).getString("user_id"), data(call(cb -> api.apiDeleteUserCheck("fp@x.io", del, cb))).getString("user_id"));
        assertEquals(0, code(call(cb -> api.apiDeleteUser("fp@x.io", del, cb))));
        String session = data(login).getString("session_id");
        // After deletion the old session gives 1100 and a second delete gives 1004.
        assertEquals(1100, code(call(cb -> api.bindsInfo(session, cb))));
        assertEquals(1004, code(call(cb -> api.apiDeleteUser("fp@x.io", del, cb))));
    }

    @Test
    public void orderCodesAndRoleReports() throws Exception {
        String userId = data(call(cb -> api.login("buyer", "buyer1", cb))).getString("user_id");
        OrderInfo order = new OrderInfo();
        order.setProducId("gem_60");
        order.setProductDesc("60 gems");
        order.setAmount(0.99);
        // User id "0" is refused with 1100.
        assertEquals(1100, code(call(cb -> api.apiOrderCreate("0", order, "ald", "", cb))));
        String created = call(cb -> api.apiOrderCreate(userId, order, "ald", "{\"currency\":\"USD\"}", cb));
        JSONObject data = data(created);
        assertEquals(0, code(created));
        assertEquals("gem_60", data.getString("channel_product_id"));
        // An amount of 0.99 comes back as the string "0.99".
        assertEquals("0.99", data.getString("amount_pay"));
        assertEquals("created", SdkServer.order(data.getString("order_id")).getString("status"));

        String coin = "{\"pay_type\":\"coin\"}";
        // A coin payment without coins gives 1202 with a message. After 100 coins are added it
        // gives 10001 with coins_left 1.
        JSONObject refused = new JSONObject(call(cb -> api.apiOrderCreate(userId, order, "ald", coin, cb)));
        assertEquals(1202, refused.getInt("code"));
        assertTrue(refused.getString("msg").length() > 0);
        SdkServer.addCoins(userId, 100);
        String paid = call(cb -> api.apiOrderCreate(userId, order, "ald", coin, cb));
        assertEquals(10001, code(paid));
        assertEquals(1, data(paid).getInt("coins_left"));
        order.setAmount(0);
        // Amount 0 gives 1201.
        assertEquals(1201, code(call(cb -> api.apiOrderCreate(userId, order, "ald", "", cb))));

        RoleData role = new RoleData();
        role.setRoleId("r1");
        role.setServerId("s1");
        role.setRoleLevel("7");
        // These calls take no callback, so the test polls ROLE_REPORTS for up to 10 s.
        api.apiRoleCreate(userId, role);
        api.apiRoleLevel(userId, role);
        long end = System.currentTimeMillis() + 10000;
        while (SdkServer.ROLE_REPORTS.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, SdkServer.ROLE_REPORTS.size());
        assertEquals("7", SdkServer.ROLE_REPORTS.get(0).getString("role_level"));
    }

    @Test
    public void popupConfigImageAndGoodCommentReport() throws Exception {
        final ResultInfo[] box = new ResultInfo[1];
        // apiPopup answers with a ResultInfo; the lambda stores it and calls onFinish so call()
        // returns.
        call(cb -> api.apiPopup("100001", "r1", "s1", info -> {
            box[0] = info;
            cb.onFinish("");
        }));
        assertEquals(0, box[0].code);
        JSONObject config = new JSONObject(box[0].data);
        assertTrue(config.getString("gift_code").startsWith("GIFT-"));
        try (InputStream in = new URL(config.getString("bg_image")).openStream()) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            // Bytes 1 to 3 of a PNG file's signature read "PNG".
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
        // an emptied config: no popup
        for (Iterator<String> keys = SdkServer.POPUP.keys(); keys.hasNext(); ) {
            // Each key is removed through the iterator, leaving POPUP empty.
            keys.next();
            keys.remove();
        }
        call(cb -> api.apiPopup("100001", "r1", "s1", info -> {
            box[0] = info;
            cb.onFinish("");
        }));
        // With no config the popup answers code 1 and null data.
        assertEquals(1, box[0].code);
        assertNull(box[0].data);

        assertEquals(0, code(call(cb -> api.reportGoodCommentData("1", "100001", "positive_reviews", "0", cb))));
        // An empty second argument gives 1001, and only the accepted report is recorded.
        assertEquals(1001, code(call(cb -> api.reportGoodCommentData("1", "", "positive_reviews", "0", cb))));
        assertEquals(1, SdkServer.GOOD_COMMENTS.size());
    }

    @Test
    public void unreachableServerAnswersEmpty() {
        // Nothing listens on port 1, so requests fail to connect.
        ConfigINIUtil.VALUES.put("SDK_URL", "http://127.0.0.1:1/");
        // A failed connection still calls back, with an empty string.
        assertEquals("", call(cb -> api.login("player_one", "secret1", cb)));
        final ResultInfo[] box = new ResultInfo[1];
        call(cb -> api.apiPopup("1", "2", "3", info -> {
            box[0] = info;
            cb.onFinish("");
        }));
        // The popup reports -1 when the server cannot be reached.
        assertEquals(-1, box[0].code);
        // The customer-service URL is still built from SDK_URL, with no request sent.
        assertTrue(api.getWebCustomerServiceUrl(RuntimeEnvironment.getApplication()).startsWith("http://127.0.0.1:1/service/index?"));
    }
}
