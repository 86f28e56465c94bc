/*
 * send builds a POST RequestInfo with an empty RequestBody builder and a JSON content type, then
 * runs it through RequestClient wrapped in a RequestHandler. When a response carries data, it
 * records the URL and the current time in SpUtil, then passes the result unchanged to the caller's
 * callback.
 */
package com.tornerel.tax.network;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.CachedConfig;
import com.tornerel.tax.model.request.RequestBody;
import com.tornerel.tax.utils.SpUtil;

import java.util.Collections;

/**
 * 请求远程配置; 成功时记下地址和时间, 供下一次请求使用
 */
public class ConfigRequest {

    public interface Callback extends com.tornerel.tax.network.Callback.ResultCallback {
    }

    public static void send(String url, Callback callback) {
        RequestInfo info = new RequestInfo();
        info.url = url;
        info.requestData = RequestClient.RequestSource.RequestData.POST;
        info.builder = new RequestBody.Builder();
        info.headers = Collections.singletonMap("Content-Type", "application/json");
        info.label = "config";
        // The cast gives the lambda its target type of ConfigRequest.Callback.
        RequestClient.execute(new RequestHandler(info, (Callback) (code, msg, data) -> {
            // Caching needs both non-null data and a context set by TorneRelAds.init. A response
            // without data, or a call made before init, skips the write but still reaches the
            // callback.
            if (data != null && TorneRelAds.getContext() != null) {
                SpUtil.getInstance().putString(TorneRelAds.getContext(), CachedConfig.KEY_URL, url);
                // Stored as a decimal string of epoch milliseconds, which
                // CachedConfig.getCachedValue returns as is.
                SpUtil.getInstance().putString(TorneRelAds.getContext(), CachedConfig.KEY_VALUE,
                        String.valueOf(System.currentTimeMillis()));
            }
            // Called for every response with data or without, so callback must be non-null.
            callback.onResult(code, msg, data);
        }));
    }
}
