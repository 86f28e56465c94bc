/*
 * Runs an HttpRequest through HttpClient, picking the POST or GET overload from httpMethod and
 * adapting HttpClient's listener to ResultListener.
 */
package com.tornerel.tax.net;

import com.tornerel.tax.net.http.HttpConstants;

/**
 * 通过 HttpClient 执行 HttpRequest; 请求方法取自构造时给出的 httpMethod
 */
public class HttpExecutor {

    public interface ResultListener {
        void onResult(int status, String result, String reason);
    }

    public static void execute(HttpRequest request, int attempts, ResultListener listener) {
        // HttpClient reports (code, msg, result) but ResultListener takes (status, result,
        // reason), so the adapter swaps the last two arguments. listener is called without a null
        // check, so it must be non-null.
        HttpClient.AdRewardListener adapter = (code, msg, result) -> listener.onResult(code, result, msg);
        // Any value other than POST, including a null httpMethod, is sent as GET.
        if (request.httpMethod == HttpConstants.HttpMethod.POST) {
            // The body goes through String.valueOf, so a JSONObject body is sent as its JSON text.
            HttpClient.send(request.url, attempts, request.headers, String.valueOf(request.body), adapter);
        } else {
            HttpClient.send(request.url, attempts, request.headers, adapter);
        }
    }
}
