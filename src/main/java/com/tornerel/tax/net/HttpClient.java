/*
 * Both send overloads hand the work to the shared ThreadPools executor. There, request performs a
 * blocking HttpURLConnection call with retries, and deliver unpacks the result triple into the
 * listener. The listener therefore runs on a pool thread, never on the caller's thread. request
 * catches IOException and RuntimeException and reports them through the triple rather than
 * throwing them.
 */
package com.tornerel.tax.net;

import com.tornerel.tax.util.thread.ThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 异步 HTTP: 4 个参数为 GET, 5 个参数为 POST (JSON). 回调给出状态码, 消息和响应内容;
 * 连不上时在 attempts 次尝试后以 -1 回调
 */
public class HttpClient {

    public interface AdRewardListener {
        void onResult(int code, String msg, String result);
    }

    public static void send(String url, int attempts, Map<String, String> headers, AdRewardListener listener) {
        // The GET path passes a null body, so request writes no output and sets no Content-Type.
        ThreadPools.getExecutor().execute(() -> deliver(request("GET", url, attempts, headers, null), listener));
    }

    public static void send(String url, int attempts, Map<String, String> headers, String body, AdRewardListener listener) {
        ThreadPools.getExecutor().execute(() -> deliver(request("POST", url, attempts, headers, body), listener));
    }

    /**
     * A null listener discards the result, which makes send fire-and-forget.
     */
    private static void deliver(Object[] response, AdRewardListener listener) {
        if (listener != null) {
            listener.onResult((Integer) response[0], (String) response[1], (String) response[2]);
        }
    }

    /**
     * {状态码, 消息, 响应内容}
     */
    static Object[] request(String method, String url, int attempts, Map<String, String> headers, String body) {
        IOException failure = null;
        // Makes at least one attempt, even for attempts of 0 or below. With 3, up to three
        // connections are opened, but only an IOException leads to another try.
        for (int i = 0; i < Math.max(attempts, 1); i++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Connect and read may each wait 10 s, so a single attempt can take about 20 s and
                // three attempts around a minute of a pool thread.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod(method);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                // HTTP errors (status 400 and up) are not retried. The error stream is read
                // instead and returned with the real code, so a 404 comes back with the server's
                // error body.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        stream.transferTo(bytes);
                    }
                }
                // A null error stream yields an empty string body, not null.
                return new Object[]{code, connection.getResponseMessage(), bytes.toString(StandardCharsets.UTF_8)};
            } catch (IOException e) {
                // An IOException, including a MalformedURLException from a bad URL string, is
                // remembered and retried.
                failure = e;
            } catch (RuntimeException e) {
                // A RuntimeException ends the loop at once with code -1 and no retry.
                return new Object[]{-1, e.toString(), null};
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Reached only after every attempt threw an IOException, so failure is set, and its
        // toString from the last attempt becomes the message.
        return new Object[]{-1, String.valueOf(failure), null};
    }
}
