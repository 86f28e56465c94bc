/*
 * Sends ad tracking and event reports over HTTP and keeps failed tracking records for later retry.
 * reportUrl and reportUrls fire tracking URLs, building a JSON record of URL, time and creative ID
 * per request. reportEvent and reportEventWithExtras post a JSON body built from an AdConfig, with
 * buildParams supplying the optional params field. The response callbacks passed to
 * HttpClient.send (an inline listener, ReportTask, ReportCallback, RewardVerifier) decide what
 * happens with each result. postEvent takes a separate route, wrapping one metric in a RequestInfo
 * and posting it to the configured base URL through HttpExecutor.
 */
package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.AdData2.Decryptor;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.callback.ResultWrapper;
import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.core.RequestHelper;
import com.tornerel.tax.core.config.AdConfig;
import com.tornerel.tax.cache.save.ConfigManager;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.model.request.AdRequest.RequestInfo;
import com.tornerel.tax.net.HttpClient;
import com.tornerel.tax.net.HttpExecutor;
import com.tornerel.tax.net.HttpRequest;
import com.tornerel.tax.net.http.HttpConstants.HttpMethod;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    /**
     * Shared tag for most log lines in this class; the response handlers in reportUrl and
     * postEvent log under separately produced tags.
     */
    public static final String logTag = Decryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * Adds no members; it lets reportEventWithExtras accept RewardVerification's callback type
     * under this class's name.
     */
    public interface ResultCallback extends RewardVerification.RewardCallback {
    }

    /**
     * Fires one tracking URL. An empty url returns without logging, and a url whose lowercased
     * form matches neither accepted prefix is logged and dropped. The listener must be a
     * ResultWrapper, because the response handler casts it to reach its callback.
     */
    public static void reportUrl(final Context context, final String url, final String creativeId, final ReportListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Wraps creativeId between two fixed strings so log lines can be tied to a creative; stays
        // empty when there is no ID.
        final String prefix;
        if (!TextUtils.isEmpty(creativeId)) {
            prefix = Decryptor.decrypt(new byte[]{-40}, new byte[]{-125, 90}) + creativeId + Decryptor.decrypt(new byte[]{-92, -63}, new byte[]{});
        } else {
            prefix = "";
        }
        if (!url.toLowerCase().startsWith(Decryptor.decrypt(new byte[]{}, new byte[]{})) && !url.toLowerCase().startsWith(Decryptor.decrypt(new byte[]{}, new byte[]{-41, 94}))) {
            LogUtil.iv(logTag, prefix + Decryptor.decrypt(new byte[]{}, new byte[]{1, 73}) + url);
            return;
        }

        LogUtil.iv(logTag, prefix + Decryptor.decrypt(new byte[]{}, new byte[]{}) + url);

        // The record is built before sending so the failure branch can cache exactly what was
        // attempted, and endTime is taken here, before the request, then reused in the detailed
        // report. A JSONException only prints a trace; the request still goes out and the record
        // keeps whatever fields were set.
        final JSONObject requestData = new JSONObject();
        final long endTime = System.currentTimeMillis();
        try {
            requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{-112, 88}), url);
            requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{-102, 25}), Decryptor.decrypt(new byte[]{}, new byte[]{-2, 66}));
            requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), endTime);
            requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), creativeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.send(url, 2, null, new HttpClient.AdRewardListener() {
            @Override
            public void onResult(int code, String msg, String result) {
                // Statuses 200 to 399 count as success, redirects included: 302 succeeds, 404
                // fails. Success asks the cache to schedule a retry and reports success to the
                // listener with an empty string.
                if (code >= 200 && code < 400) {
                    LogUtil.iv(Decryptor.decrypt(new byte[]{}, new byte[]{}), prefix + Decryptor.decrypt(new byte[]{}, new byte[]{38, 90}) + code + Decryptor.decrypt(new byte[]{}, new byte[]{18, 117}) + msg);
                    CacheManager.getInstance(context).scheduleRetry();
                    ((ResultWrapper) listener).callback.onSuccess("");
                } else { // http 状态码报错，上报失败，直接丢进缓存
                    LogUtil.iv(Decryptor.decrypt(new byte[]{}, new byte[]{}), prefix + Decryptor.decrypt(new byte[]{}, new byte[]{}) + code + Decryptor.decrypt(new byte[]{}, new byte[]{-75, 52}) + msg + Decryptor.decrypt(new byte[]{}, new byte[]{-100, 2}) + url);
                    // A null context falls back to the SDK's global context so the failed record
                    // is still cached.
                    if (context != null) {
                        CacheManager.getInstance(context).saveRecordAsync(requestData.toString());
                    } else {
                        CacheManager.getInstance(TorneRelAds.getContext()).saveRecordAsync(requestData.toString());
                    }
                    ((ResultWrapper) listener).callback.onFailure(0, "");
                }
                // Runs for both outcomes, after the listener has been told, with the same URL,
                // status, message, body and endTime.
                new EventReporter2().reportDetailed(url, code, msg, result, endTime, creativeId);
            }
        });
    }

    /**
     * Same checks as reportUrl, but per URL: a bad entry is skipped with continue instead of
     * ending the loop, so the remaining URLs are still sent. A null list returns at once. There is
     * no listener; each response goes to its own ReportTask carrying that URL's prefix, record and
     * timestamp.
     */
    public static void reportUrls(final Context context, final List<String> urlList, final String creativeId) {
        if (urlList == null) {
            return;
        }
        for (final String url : urlList) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            String prefix = "";
            if (!TextUtils.isEmpty(creativeId)) {
                prefix = Decryptor.decrypt(new byte[]{88}, new byte[]{}) + creativeId + Decryptor.decrypt(new byte[]{74, -115}, new byte[]{});
            }
            if (!url.toLowerCase().startsWith(Decryptor.decrypt(new byte[]{}, new byte[]{})) && !url.toLowerCase().startsWith(Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
                LogUtil.iv(logTag, prefix + Decryptor.decrypt(new byte[]{}, new byte[]{53, 125}) + url);
                continue;
            }

            // Unlike reportUrl, this log line repeats creativeId after the prefix.
            LogUtil.iv(logTag, prefix + Decryptor.decrypt(new byte[]{}, new byte[]{}) + creativeId + Decryptor.decrypt(new byte[]{}, new byte[]{2, 19}) + url);
            final JSONObject requestData = new JSONObject();
            // Each URL gets its own timestamp, taken just before its request.
            final long endTime = System.currentTimeMillis();
            try {
                requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), url);
                requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
                requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{-35, 94}), endTime);
                requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{-124, 1}), creativeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpClient.send(url, 2, null, new ReportTask(prefix, context, url, requestData, endTime, creativeId));
        }
    }

    /**
     * Posts a JSON body describing the creative; both a non-empty url and a non-null creative are
     * required, otherwise nothing happens. The body's time field is in seconds: 12345678 ms
     * becomes 12345.
     */
    public static void reportEvent(final Context context, String url, String adId, long leftTillStart, AdConfig creative) {
        if (TextUtils.isEmpty(url) || creative == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String prefix = "";
        if (!TextUtils.isEmpty(adId)) {
            prefix = Decryptor.decrypt(new byte[]{-44}, new byte[]{-113, 65}) + adId + Decryptor.decrypt(new byte[]{95, 62}, new byte[]{2, 30});
        }

        if (!url.toLowerCase().startsWith(Decryptor.decrypt(new byte[]{}, new byte[]{})) && !url.toLowerCase().startsWith(Decryptor.decrypt(new byte[]{}, new byte[]{9, 114}))) {
            LogUtil.iv(logTag, prefix + Decryptor.decrypt(new byte[]{}, new byte[]{56, 73}) + url);
            return;
        }

        LogUtil.iv(logTag, prefix + Decryptor.decrypt(new byte[]{}, new byte[]{-65, -13}) + adId + Decryptor.decrypt(new byte[]{}, new byte[]{}) + url);

        JSONObject requestData = new JSONObject();
        try {
            requestData.put(Decryptor.decrypt(new byte[]{85}, new byte[]{}), creative.id);
            requestData.put(Decryptor.decrypt(new byte[]{22}, new byte[]{}), creative.name);
            requestData.put(Decryptor.decrypt(new byte[]{-115}, new byte[]{}), creative.url);
            // buildParams gets an empty adId here, so params can only carry leftTillStart; when
            // that is zero or negative it returns null, and org.json's put drops a key whose value
            // is null.
            requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{10, 112}), buildParams(leftTillStart, ""));
            requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{-85, 125}), adId);
            requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis() / 1000);
            // The user ID is included only when ReportManager holds a non-empty one.
            if (!TextUtils.isEmpty(ReportManager.getInstance().userId)) {
                requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{-55, 42}), ReportManager.getInstance().userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ReportCallback receives the same requestData object that was serialised as the body, so
        // its failure handling sees the exact fields sent.
        HttpClient.send(url, 2, null, requestData.toString(), new ReportCallback(prefix, context, url, requestData));
    }

    /**
     * Works like reportEvent but adds no user ID, logs nothing before sending, and merges extras
     * into the body. extras must be non-null, since its keys are read directly. The response and
     * the caller's listener go to RewardVerifier.
     */
    public static void reportEventWithExtras(final Context context, String url, String adId, long leftTillStart, AdConfig creative, JSONObject extras, final ResultCallback listener) {
        if (TextUtils.isEmpty(url) || creative == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String prefix = "";
        if (!TextUtils.isEmpty(adId)) {
            prefix = Decryptor.decrypt(new byte[]{-111}, new byte[]{-54, 81}) + adId + Decryptor.decrypt(new byte[]{-119, -1}, new byte[]{-44, -33});
        }
        if (!url.toLowerCase().startsWith(Decryptor.decrypt(new byte[]{}, new byte[]{})) && !url.toLowerCase().startsWith(Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(logTag, prefix + Decryptor.decrypt(new byte[]{}, new byte[]{}) + url);
            return;
        }

        JSONObject requestData = new JSONObject();
        try {
            requestData.put(Decryptor.decrypt(new byte[]{-88}, new byte[]{-55, 36}), creative.id);
            requestData.put(Decryptor.decrypt(new byte[]{-34}, new byte[]{-68, 64}), creative.name);
            requestData.put(Decryptor.decrypt(new byte[]{-87}, new byte[]{-39, 116}), creative.url);
            requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{-125, 110}), buildParams(leftTillStart, ""));
            requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), adId);
            requestData.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis() / 1000);
            // Extras are copied after the standard fields, so an extra with the same key replaces
            // the standard value.
            Iterator<String> iterator = extras.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                requestData.put(key, extras.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.send(url, 2, null, requestData.toString(), new RewardVerifier(prefix, listener, context, url, requestData));
    }

    public static String getCreativeId(AdConfig.Creative creative) {
        // Null-safe: a null creative yields null rather than throwing.
        return creative != null ? creative.creativeId : null;
    }

    /**
     * Builds the optional params JSON; returns null when nothing is set.
     */
    public static String buildParams(long leftTillStart, String adId) {
        try {
            JSONObject params = new JSONObject();
            // Only a positive leftTillStart is stored; with 0 or -5 and an empty adId the object
            // stays empty and the method returns null.
            if (leftTillStart > 0) {
                params.put(Decryptor.decrypt(new byte[]{124}, new byte[]{}), leftTillStart);
            }
            if (!TextUtils.isEmpty(adId)) {
                params.put(Decryptor.decrypt(new byte[]{-118}, new byte[]{-8, 121}), adId);
            }
            if (params.length() > 0) {
                return params.toString();
            }
        } catch (Exception e) {
        }
        // Reached when nothing was set or when building the object threw; callers get null in both
        // cases.
        return null;
    }

    /**
     * Copies seven fields of a ReportRequest into a JSONObject. If a put throws, the remaining
     * fields are skipped but the partly filled object is still returned.
     */
    public static JSONObject toJson(ReportRequest request) {
        JSONObject object = new JSONObject();
        try {
            object.put(Decryptor.decrypt(new byte[]{}, new byte[]{-33, 116}), request.id);
            object.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), request.type);
            object.put(Decryptor.decrypt(new byte[]{}, new byte[]{-110, -106}), request.name);
            object.put(Decryptor.decrypt(new byte[]{}, new byte[]{-97, 63}), request.value);
            object.put(Decryptor.decrypt(new byte[]{}, new byte[]{-17, 39}), request.time);
            object.put(Decryptor.decrypt(new byte[]{}, new byte[]{-78, 115}), request.status);
            object.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), request.creativeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * Builds a request to ConfigManager's base URL with headers from RequestHelper and a
     * RequestInfo body whose extra holds an array with a single metrics object of adType, adId,
     * key and value.
     */
    public static void postEvent(Context context, String adType, String adId, String key, String value, String appKey, String appId) {
        HttpRequest request = new HttpRequest(HttpMethod.POST);
        request.url = ConfigManager.getBaseUrl();
        request.headers = RequestHelper.createHeaders();
        RequestInfo info = RequestHelper.buildInfo(context, appKey, appId);
        try {
            JSONObject metrics = new JSONObject();
            metrics.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), adType);
            metrics.put(Decryptor.decrypt(new byte[]{}, new byte[]{-71, -5}), adId);
            metrics.put(Decryptor.decrypt(new byte[]{}, new byte[]{59, 119}), key);
            metrics.put(Decryptor.decrypt(new byte[]{}, new byte[]{-63, 13}), value);
            JSONObject extra = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(metrics);
            extra.put(Decryptor.decrypt(new byte[]{}, new byte[]{-106, -15}), array);
            // If building the metrics throws, info.extra is left as buildInfo produced it and the
            // request is still sent.
            info.extra = extra;
        } catch (Exception ignore) {
        }
        request.body = info;
        request.method = Decryptor.decrypt(new byte[]{}, new byte[]{});
        // The outcome is only logged; unlike the tracking paths, failures here are neither cached
        // nor retried.
        HttpExecutor.execute(request, 2, new HttpExecutor.ResultListener() {
            @Override
            public void onResult(int status, String result, String reason) {
                LogUtil.iv(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}) + status + Decryptor.decrypt(new byte[]{}, new byte[]{-105, 112}) + result);
            }
        });
    }
}
