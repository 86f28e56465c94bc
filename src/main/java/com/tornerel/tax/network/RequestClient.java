/*
 * execute moves the work onto the shared ThreadPools executor. There, run opens a connection to
 * the source's URL, applies its timeouts, method and headers, writes a UTF-8 body for POST, reads
 * the whole response and reports it through source.onResponse. RequestSource is both the
 * description of the request and the sink for its result. Implementers therefore supply the
 * getters and handle the callback on a pool thread.
 */
package com.tornerel.tax.network;

import com.tornerel.tax.util.thread.ThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * 在后台线程执行 RequestSource 描述的请求 (经 SafeConnectionFactory 建立连接), 并把响应交回给它
 */
public class RequestClient {

    public interface RequestSource {
        enum RequestData { GET, POST }

        String getUrl();

        int getConnectTimeout();

        RequestData getRequestData();

        int getReadTimeout();

        String getBody();

        Map<String, String> getHeaders();

        void onResponse(int status, byte[] body, Map<String, List<String>> headers, String error);
    }

    public static void execute(RequestSource source) {
        // Returns immediately; the response arrives later, on a pool thread.
        ThreadPools.getExecutor().execute(() -> run(source));
    }

    static void run(RequestSource source) {
        HttpURLConnection connection = null;
        try {
            connection = SafeConnectionFactory.open(source.getUrl());
            // Timeouts come from the source in milliseconds. For HttpURLConnection, 0 means no
            // timeout.
            connection.setConnectTimeout(source.getConnectTimeout());
            connection.setReadTimeout(source.getReadTimeout());
            RequestSource.RequestData requestData = source.getRequestData();
            // The enum constant names GET and POST double as the HTTP verb strings, so renaming
            // them changes what setRequestMethod receives.
            connection.setRequestMethod(requestData.name());
            Map<String, String> headers = source.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (requestData == RequestSource.RequestData.POST) {
                String body = source.getBody();
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    // A null body still produces a POST, with an empty body, rather than skipping
                    // output.
                    out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // A status of 400 or above reads the error stream instead. That stream can be null,
            // which leaves the body empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(bytes);
                }
            }
            // Body bytes are passed raw for the source to decode. error is null for success codes
            // and the status message otherwise, so a 404 gives the server's body plus its reason
            // text.
            source.onResponse(status, bytes.toByteArray(), connection.getHeaderFields(),
                    status < 400 ? null : connection.getResponseMessage());
        } catch (Exception e) {
            source.onResponse(-1, null, null, e.toString());
        } finally {
            // disconnect runs on every path, so the connection is released even after a failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
