/*
 * init wires the SDK together in a fixed order. It stores the application context, sets the global
 * base URL, and installs a new event reporter and the app id on the ReportManager singleton. Last,
 * it requests the remote config and hands the result to a cache-saving callback. The order matters
 * because the config URL is joined from BASE_URL, and the config success path reads getContext().
 */
package com.tornerel.tax.api;

import android.content.Context;

import com.tornerel.tax.cache.save.CacheSaveCallback;
import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.network.ConfigRequest;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.utils.UrlUtil;

/**
 * SDK 入口: 保存应用 Context, 设置服务器地址, 创建事件上报器并请求配置
 */
public class TorneRelAds {
    private static volatile Context context;

    /**
     * @param baseUrl 服务器地址, 由宿主应用给出
     */
    public static void init(Context appContext, String appId, String baseUrl) {
        // Keeping the application context rather than the passed one avoids holding on to an
        // activity. A null appContext throws here, before any global state changes.
        context = appContext.getApplicationContext();
        UrlUtil.BASE_URL = baseUrl;
        EventReporter eventReporter = new EventReporter();
        ReportManager reportManager = ReportManager.getInstance();
        reportManager.appId = appId;
        reportManager.reporter = eventReporter;
        // This call must come last: ConfigRequest writes its cache entries only when getContext()
        // is already non-null.
        ConfigRequest.send(UrlUtil.join(UrlUtil.BASE_URL, UrlUtil.CONFIG_PATH),
                new CacheSaveCallback(context, eventReporter));
    }

    public static Context getContext() {
        return context;
    }
}
