/*
 * Builds the fixed JSON Accept header, and an AdRequest.RequestInfo filled with the app key, the
 * app id and the context's package name.
 */
package com.tornerel.tax.core;

import android.content.Context;

import com.tornerel.tax.model.request.AdRequest;

import java.util.Collections;
import java.util.Map;

public class RequestHelper {
    public static Map<String, String> createHeaders() {
        // singletonMap returns an immutable map, so callers that need more headers must copy it
        // first.
        return Collections.singletonMap("Accept", "application/json");
    }

    public static AdRequest.RequestInfo buildInfo(Context context, String appKey, String appId) {
        AdRequest.RequestInfo info = new AdRequest.RequestInfo();
        info.appKey = appKey;
        info.appId = appId;
        // A null context leaves packageName null, and RequestInfo.toJson then omits it through
        // putOpt.
        info.packageName = context == null ? null : context.getPackageName();
        return info;
    }
}
