// Stand-in for Prebid Mobile's bid, read from one OpenRTB bid of the server's answer.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

import java.util.UUID;

public class Bid {
    private final String generatedBidId = UUID.randomUUID().toString();
    private final JSONObject json;
    private final JSONObject prebidExt;
    private final String seat;

    Bid(JSONObject json, String seat) {
        this.json = json;
        this.seat = seat;
        JSONObject ext = json.optJSONObject("ext");
        JSONObject prebid = ext == null ? null : ext.optJSONObject("prebid");
        prebidExt = prebid != null ? prebid : new JSONObject();
    }

    public String getGeneratedBidId() { return generatedBidId; }

    public String getId() { return json.optString("id"); }

    public String getAdm() { return json.optString("adm", ""); }

    public double getPrice() { return json.optDouble("price", 0); }

    public int getWidth() { return json.optInt("w"); }

    public int getHeight() { return json.optInt("h"); }

    public String getSeat() { return seat; }

    public String getCreativeId() { return json.optString("crid", ""); }

    public String getAdDomain() {
        JSONArray domains = json.optJSONArray("adomain");
        return domains == null ? "" : domains.optString(0, "");
    }

    public String getWinNoticeUrl() { return json.optString("nurl", ""); }

    public String getLossNoticeUrl() { return json.optString("lurl", ""); }

    public Prebid getPrebid() { return new Prebid(prebidExt); }

    JSONObject getPrebidExt() { return prebidExt; }

    public Reward getReward() {
        JSONObject reward = prebidExt.optJSONObject("reward");
        return reward == null ? null : new Reward(reward.optString("type"), reward.optInt("count"));
    }
}
