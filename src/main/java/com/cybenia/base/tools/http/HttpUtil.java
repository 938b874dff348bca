/*
 * Runs blocking HttpURLConnection requests inside tasks on ThreadManager's pool: the GET wrapper
 * splits the outcome into success or failure, while the POST wrapper hands back the whole
 * ResultInfo. request percent-encodes the URL through toUrl, writes any body, reads the status and
 * body through read as UTF-8, and disconnects in its finally block.
 */
package com.cybenia.base.tools.http;

import com.cybenia.base.callback.ResultCallBack;
import com.cybenia.base.callback.ResultInfo;
import com.cybenia.base.callback.ResultInfoCallBack;
import com.cybenia.base.tools.futils.Logger;
import com.cybenia.base.tools.thread.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP GET and POST on the background pool; the callback runs on that pool's thread.
 */
public class HttpUtil {
    /**
     * Times are in milliseconds: 10 s to connect, then up to 15 s of waiting on each read before a
     * timeout exception.
     */
    private static final int CONNECT_TIMEOUT = 10_000;
    private static final int READ_TIMEOUT = 15_000;

    /**
     * onSuccess gets the body of a 2xx answer; onFailed gets "HTTP code: body" or the error.
     */
    public static void httpGetWithCallback(final String url, final ResultCallBack callBack) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResultInfo info = request("GET", url, null, null);
                // A thrown exception takes precedence over the code; any status outside 200–299
                // goes to onFailed with its body, e.g. "HTTP 500: ...".
                if (info.exception == null && info.code >= 200 && info.code < 300) {
                    callBack.onSuccess(info.data);
                } else {
                    callBack.onFailed(info.exception != null ? String.valueOf(info.exception) : "HTTP " + info.code + ": " + info.data);
                }
            }
        });
    }

    /**
     * Posts the body (UTF-8) with the headers (null values left out); the callback gets the status
     * code, the answer's body and the exception, if any (code -1 when no answer came).
     */
    public static void httpPostWithCallback(final String url, final String body, final Map<String, String> headers,
                                            final ResultInfoCallBack callBack) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread, so callers that touch the UI must switch threads
                // themselves, as ApiClient does with its main handler.
                callBack.onFinish(request("POST", url, body, headers));
            }
        });
    }

    private static ResultInfo request(String method, String url, String body, Map<String, String> headers) {
        ResultInfo info = new ResultInfo();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) toUrl(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // Only POST passes a body; setDoOutput must come before getOutputStream, and the try
            // block closes the stream before the response is read.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            info.code = connection.getResponseCode();
            // getInputStream throws for 4xx/5xx, so the error stream is read instead.
            InputStream in = info.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            info.data = read(in);
        } catch (Exception e) {
            Logger.e("HttpUtil " + method + " " + url + " failed: " + e);
            // A failure after the status was read, such as a read timeout, still overwrites the
            // code with -1.
            info.code = -1;
            info.exception = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return info;
    }

    /**
     * Callers append query values without encoding them; characters not allowed in a URL
     * (spaces, non-ASCII) are percent-encoded here.
     */
    private static URL toUrl(String url) throws Exception {
        URL raw = new URL(url);
        // The multi-argument URI constructor quotes illegal characters, so a space in the query
        // becomes %20; the fragment is passed as null and dropped.
        return new URI(raw.getProtocol(), raw.getUserInfo(), raw.getHost(), raw.getPort(), raw.getPath(),
                raw.getQuery(), null).toURL();
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can be null when there is no error body; that case reads as "".
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Decoding once after all bytes are gathered keeps intact a UTF-8 character split
            // across two 4096-byte reads.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
