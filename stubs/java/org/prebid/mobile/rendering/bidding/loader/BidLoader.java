// Stand-in for Prebid Mobile's bid loader: it lets the plug-in renderers prepare, POSTs one OpenRTB
// request to the server host and answers on the main looper with exactly one callback per load.
package org.prebid.mobile.rendering.bidding.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.ExternalUserId;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;
import org.prebid.mobile.rendering.networking.Http;

import java.util.Iterator;
import java.util.UUID;

public class BidLoader {
    private final AdUnitConfiguration config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile BidRequesterListener listener;

    public BidLoader(AdUnitConfiguration config, BidRequesterListener listener) {
        this.config = config;
        this.listener = listener;
    }

    /**
     * Every call sends a request at once, and nothing is scheduled afterwards. The SDK's loader
     * skips a load while one is still running and reloads banners on a refresh timer.
     */
    public void load() {
        Context context = PrebidMobile.getApplicationContext();
        for (PrebidMobilePluginRenderer renderer : PrebidMobilePluginRegister.getInstance().getRegisteredRenderers()) {
            renderer.prepareAdRequest(context);
        }
        String body;
        try {
            body = buildRequest().toString();
        } catch (JSONException e) {
            deliver(null, new AdException(AdException.INTERNAL_ERROR, "Invalid request: " + e.getMessage()));
            return;
        }
        String url = PrebidMobile.getCustomServerUrlOrDefault();
        Http.EXECUTOR.execute(() -> {
            Http.Response response = Http.request("POST", url, body);
            if (response.code < 200 || response.code >= 300) {
                deliver(null, new AdException("Server error", "Server responded with " + response.code));
                return;
            }
            BidResponse bidResponse = new BidResponse(response.body);
            if (bidResponse.hasParseError()) {
                deliver(null, new AdException("Server error", "Failed to parse bids"));
            } else if (bidResponse.getWinningBids().isEmpty()) {
                deliver(null, new AdException("Server error", "No bids"));
            } else {
                deliver(bidResponse, null);
            }
        });
    }

    /**
     * Only the listener is dropped. A request already sent still runs, and deliver then discards
     * its result. The SDK's destroy also cancels the pending request and the refresh timer.
     */
    public void destroy() {
        listener = null;
    }

    private void deliver(BidResponse response, AdException error) {
        mainHandler.post(() -> {
            BidRequesterListener current = listener;
            if (current == null) return;
            if (response != null) {
                current.onFetchCompleted(response);
            } else {
                current.onError(error);
            }
        });
    }

    private JSONObject buildRequest() throws JSONException {
        JSONObject impExt = new JSONObject().put("prebid",
                new JSONObject().put("storedrequest", new JSONObject().put("id", config.getConfigId())));
        if (config.getImpOrtbConfig() != null) {
            JSONObject extra = new JSONObject(config.getImpOrtbConfig());
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                impExt.put(key, extra.get(key));
            }
        }
        JSONObject imp = new JSONObject().put("id", "1").put("ext", impExt);
        JSONArray formats = new JSONArray();
        for (AdSize size : config.getSizes()) {
            formats.put(new JSONObject().put("w", size.getWidth()).put("h", size.getHeight()));
        }
        if (config.isAdType(AdFormat.BANNER)) {
            imp.put("banner", new JSONObject().put("format", formats));
        } else {
            imp.put("instl", 1);
            if (config.isRewarded()) {
                imp.put("rwdd", 1);
            }
        }

        JSONObject userExt = TargetingParams.getUserExt() == null
                ? new JSONObject() : new JSONObject(TargetingParams.getUserExt().toString());
        JSONArray eids = new JSONArray();
        for (ExternalUserId id : TargetingParams.getExternalUserIds()) {
            eids.put(id.toJson());
        }
        if (eids.length() > 0) {
            userExt.put("eids", eids);
        }

        String accountId = PrebidMobile.getPrebidServerAccountId();
        return new JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("imp", new JSONArray().put(imp))
                .put("app", new JSONObject().put("publisher", new JSONObject().put("id", accountId)))
                .put("user", new JSONObject().put("ext", userExt))
                .put("ext", new JSONObject().put("prebid", new JSONObject()
                        .put("storedrequest", new JSONObject().put("id", accountId))
                        .put("abtest", PrebidMobile.getAbTestFlag())));
    }
}
