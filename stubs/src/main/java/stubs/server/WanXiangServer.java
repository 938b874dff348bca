// Stand-in for the WanXiang report server (api/v1/track/options, /time, /events), on loopback at the WANXIANG_URL setting.
package stubs.server;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its state in memory: the track options it hands out, its clock and each batch it took.
 * A batch is taken when X-Sign is the HMAC-SHA256 of "X-Time\nX-Nonce\nbody" under the shared
 * secret; a nonce seen before is answered as delivered and not kept twice.
 */
public class WanXiangServer {
    /** The options answered at api/v1/track/options; tests may change them. */
    public static final JSONObject OPTIONS = new JSONObject();
    /** Each batch taken: nonce, time, sign, mask, comp and body. */
    public static final List<JSONObject> BATCHES = Collections.synchronizedList(new ArrayList<>());
    /** How far this server's clock is ahead of the device's, in milliseconds. */
    public static volatile long clockAheadMillis;

    private static final Set<String> sNonces = new HashSet<>();
    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    static {
        reset();
    }

    /**
     * Starts the server on the port of WANXIANG_URL unless it runs already (in this class loader or,
     * with the port taken, in another Robolectric sandbox of this JVM).
     */
    public static synchronized void ensureStarted() {
        if (sServer != null) {
            return;
        }
        Application app = ActivityThread.currentApplication();
        Uri url = Uri.parse(ConfigINIUtil.getConfigValue(app, ConfigKey.WANXIANG_URL, ""));
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            server.createContext("/api/v1/track/options", WanXiangServer::options);
            server.createContext("/api/v1/track/time", WanXiangServer::time);
            server.createContext("/api/v1/track/events", WanXiangServer::events);
            sExecutor = Executors.newFixedThreadPool(2);
            server.setExecutor(sExecutor);
            server.start();
            sServer = server;
            System.out.println("[WanXiang server] listening on " + url.getHost() + ":" + url.getPort());
        } catch (BindException e) {
            System.out.println("[WanXiang server] port " + url.getPort() + " already bound, taken as running");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
            sExecutor.shutdown();
        }
    }

    /** Back to the default options, an exact clock and no batches. */
    public static void reset() {
        synchronized (OPTIONS) {
            try {
                OPTIONS.put("disabled.events", new JSONArray());
                OPTIONS.put("heartbeat.interval.seconds", 60);
                OPTIONS.put("batch.size", 100);
                OPTIONS.put("batch.bytes", 1572864);
                OPTIONS.put("batch.interval.seconds", 5);
                OPTIONS.put("retry.interval.seconds", 10);
                OPTIONS.put("retry.max.duration.hours", 60);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        clockAheadMillis = 0;
        BATCHES.clear();
        synchronized (sNonces) {
            sNonces.clear();
        }
    }

    private static void options(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        System.out.println("[WanXiang server] options ?" + query);
        if (query == null || !query.contains("game_id=")) {
            reply(exchange, 400, "{\"code\":400,\"msg\":\"game_id required\"}");
            return;
        }
        String body;
        synchronized (OPTIONS) {
            body = OPTIONS.toString();
        }
        reply(exchange, 200, body);
    }

    private static void time(HttpExchange exchange) throws IOException {
        reply(exchange, 200, String.valueOf(System.currentTimeMillis() + clockAheadMillis));
    }

    private static void events(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"code\":405,\"msg\":\"POST only\"}");
            return;
        }
        String body = read(exchange.getRequestBody());
        String time = exchange.getRequestHeaders().getFirst("X-Time");
        String nonce = exchange.getRequestHeaders().getFirst("X-Nonce");
        String sign = exchange.getRequestHeaders().getFirst("X-Sign");
        String mask = exchange.getRequestHeaders().getFirst("X-Mask");
        if (time == null || nonce == null || sign == null || body.isEmpty()) {
            reply(exchange, 400, "{\"code\":400,\"msg\":\"X-Time, X-Nonce, X-Sign and a body required\"}");
            return;
        }
        if (!sign.equals(hmac(time + "\n" + nonce + "\n" + body))) {
            System.out.println("[WanXiang server] batch " + nonce + " refused: bad sign");
            reply(exchange, 401, "{\"code\":401,\"msg\":\"bad sign\"}");
            return;
        }
        boolean seen;
        synchronized (sNonces) {
            seen = !sNonces.add(nonce);
        }
        if (!seen) {
            JSONObject batch = new JSONObject();
            try {
                batch.put("nonce", nonce);
                batch.put("time", time);
                batch.put("sign", sign);
                batch.putOpt("mask", mask);
                batch.putOpt("comp", exchange.getRequestHeaders().getFirst("X-Comp"));
                batch.put("body", body);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            BATCHES.add(batch);
        }
        System.out.println("[WanXiang server] batch " + nonce + (seen ? " again" : " taken") + ", " + body.length() + " chars");
        reply(exchange, 200, "{\"code\":0,\"msg\":\"" + (seen ? "duplicate" : "ok") + "\"}");
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // the secret the SDK signs with: the WANXIANG_HMAC_SECRET setting
            String secret = ConfigINIUtil.getConfigValue(ActivityThread.currentApplication(), ConfigKey.WANXIANG_HMAC_SECRET, "");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
