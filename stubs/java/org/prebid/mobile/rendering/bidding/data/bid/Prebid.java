// Stand-in for Prebid Mobile's bid.ext.prebid: the notice and tracker URLs the server gave.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONObject;

public class Prebid {
    private final JSONObject events;

    Prebid(JSONObject prebidExt) {
        JSONObject found = prebidExt.optJSONObject("events");
        events = found != null ? found : new JSONObject();
    }

    public String getAdLoadedEventUrl() { return url("loaded"); }

    public String getImpressionUrl() { return url("imp"); }

    public String getClickUrl() { return url("click"); }

    private String url(String key) {
        String url = events.optString(key, "");
        return url.isEmpty() ? null : url;
    }
}
