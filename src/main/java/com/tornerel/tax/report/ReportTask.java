/*
 * Callback for one report URL's HTTP result. It logs the code and URL, then asks the shared
 * CacheManager either to schedule a retry or to save the request body for later. In both cases it
 * then sends a detailed report through EventReporter2.
 */
package com.tornerel.tax.report;

import android.content.Context;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpClient;

import org.json.JSONObject;

/**
 * reportUrls 中每个地址的结果: 成功时安排重试缓存, 失败时缓存该记录; 都会上报详情
 */
public class ReportTask implements HttpClient.AdRewardListener {
    private final String logPrefix;
    private final Context context;
    private final String url;
    private final JSONObject requestData;
    private final long endTime;
    private final String creativeId;

    public ReportTask(String logPrefix, Context context, String url, JSONObject requestData, long endTime, String creativeId) {
        this.logPrefix = logPrefix;
        this.context = context;
        this.url = url;
        this.requestData = requestData;
        this.endTime = endTime;
        this.creativeId = creativeId;
    }

    @Override
    public void onResult(int code, String msg, String result) {
        // Falls back to the SDK-wide context when none was passed, so CacheManager.getInstance
        // always receives one.
        Context target = context != null ? context : TorneRelAds.getContext();
        // Any 2xx or 3xx code counts as success. For example, 302 schedules a retry, while 404 or
        // any code below 200 caches the request.
        if (code >= 200 && code < 400) {
            LogUtil.iv(EventReporter.logTag, logPrefix + code + " " + url);
            CacheManager.getInstance(target).scheduleRetry();
        } else {
            LogUtil.iv(EventReporter.logTag, logPrefix + code + " " + msg + " " + url);
            // requestData must be non-null here, because toString is called on it.
            CacheManager.getInstance(target).saveRecordAsync(requestData.toString());
        }
        new EventReporter2().reportDetailed(url, code, msg, result, endTime, creativeId);
    }
}
